package com.nortalio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SDK 的本地存储：一个 SharedPreferences 文件，值都是字符串，没有的键读出 ""。
 */
public class ShareFileUtil {

    private static final String FILE_NAME = "nortalio_sdk";

    /** 登出时清掉的登录资料；支付资料与游客绑定标记保留。 */
    private static final String[] LOGIN_KEYS = {"user_name", "pwd", "facebook_login", "accBindgame"};

    private ShareFileUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 把这些键值并入存储，其它键不变。 */
    public static void setSharePerence(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public static String getSingerSting(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    /** 登出：清掉已存的登录账号，下次登录显示一般登录页而不是自动登录。 */
    public static void cleanValue(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }
}
