/*
 * Builds the JSON pieces of the statistics records (device, app, user, recharge, type and time,
 * crash) and keeps per-period send and fail counters in a private SharedPreferences file. A period
 * is started lazily by health and restarted by upCtimeend; isPeriodOver lets callers decide when
 * to restart. Failed sends go into the network table through KNetworkDAO, and a later retry either
 * bumps their failure count or deletes them. Counter updates and the period reset share the class
 * lock, so they do not interleave within the process.
 */
package com.mireto.quickey.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mireto.quickey.db.KNetworkDAO;
import com.mireto.quickey.db.KNetworkService;
import com.mireto.quickey.db.PersonDao;
import com.mireto.quickey.platform.bean.KRechargeInfo;
import com.mireto.quickey.platform.bean.KTGuserInfo;
import com.mireto.quickey.platform.bean.KappInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计: 上报的数据 (设备, 应用, 用户, 充值, 崩溃, 其它), 本周期内的发送成功/失败次数
 * (D 设备, G 游戏, A 应用/充值/健康, N 补发), 发送失败的记录存入数据库待补发.
 */
public class KStatistics {
    /**
     * The counters and period bounds live here, so they survive process restarts.
     */
    private static final String PREFS = "quickey_statistics";
    private static final String CTIMESTART = "ctimestart";
    private static final String CTIMEEND = "ctimeend";
    /**
     * Eight counters in send/fail pairs for the D, G, A and N channels. health and upCtimeend both
     * loop over this array, so a new counter only needs adding here.
     */
    private static final String[] COUNTERS = {"dsend", "dfail", "gsend", "gfail", "asend", "afail", "nsend", "nfail"};
    /** 一个统计周期: 一天 (秒) */
    private static final long PERIOD = 24 * 60 * 60;

    /** 本周期的计数与起止时间 (ctimestart, ctimeend, 秒); 第一次调用时开始一个周期 */
    public static JSONObject health(Context context) {
        SharedPreferences sp = prefs(context);
        // Only a missing end time starts a period. An expired period is not rolled over here; the
        // caller compares with isPeriodOver and calls upCtimeend.
        if (!sp.contains(CTIMEEND)) {
            upCtimeend(context);
        }
        JSONObject health = new JSONObject();
        try {
            for (String key : COUNTERS) {
                health.put(key, sp.getInt(key, 0));
            }
            health.put(CTIMESTART, sp.getLong(CTIMESTART, 0));
            health.put(CTIMEEND, sp.getLong(CTIMEEND, 0));
        } catch (JSONException e) {
            KLog.w(e);
        }
        return health;
    }

    /** 周期是否已结束: now (秒) 已到 ctimeend */
    public static boolean isPeriodOver(String ctimeend, String now) {
        // Both strings are seconds and are trimmed before parsing. Example: ctimeend "1000" with
        // now "1000" gives true, and now "999" gives false. Non-numeric text throws
        // NumberFormatException, and null throws NullPointerException.
        return Long.parseLong(now.trim()) >= Long.parseLong(ctimeend.trim());
    }

    /** 开始新的周期: 计数清零 */
    public static synchronized void upCtimeend(Context context) {
        // Times are whole seconds. Example: a reset at 1000 stores ctimestart 1000 and ctimeend
        // 1000 + 86400 = 87400.
        long now = System.currentTimeMillis() / 1000;
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : COUNTERS) {
            editor.putInt(key, 0);
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // following health call sees the zeroed counters.
        editor.putLong(CTIMESTART, now).putLong(CTIMEEND, now + PERIOD).apply();
    }

    public static void upDsend(Context context) {
        count(context, "dsend");
    }

    public static void upDfail(Context context) {
        count(context, "dfail");
    }

    public static void upGsend(Context context) {
        count(context, "gsend");
    }

    public static void upGfail(Context context) {
        count(context, "gfail");
    }

    public static void upAsend(Context context) {
        count(context, "asend");
    }

    public static void upAfail(Context context) {
        count(context, "afail");
    }

    public static void upNsend(Context context) {
        count(context, "nsend");
    }

    public static void upNfail(Context context) {
        count(context, "nfail");
    }

    public static JSONObject getDevice(Context context) throws JSONException {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        // ANDROID_ID serves as the device id.
        device.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        device.put("os", "android");
        device.put("osver", Build.VERSION.RELEASE);
        device.put("brand", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        // Width times height in pixels, for example "1080*1920".
        device.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
        device.put("language", Locale.getDefault().toString());
        return device;
    }

    /** kappInfo 在统计初始化前为 null, 此时只有包名和版本 */
    public static JSONObject getApp(Context context, KappInfo kappInfo) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("package", context.getPackageName());
        app.put("pakgever", getAppVersionName(context));
        // Without kappInfo only package and pakgever are sent; the other five keys are absent.
        if (kappInfo != null) {
            app.put("appid", kappInfo.getAppID());
            app.put("channel", kappInfo.getChannel());
            app.put("channelver", kappInfo.getChannelVersion());
            app.put("sdkver", kappInfo.getSdkVersion());
            app.put("ext", kappInfo.getExtend());
        }
        return app;
    }

    /** 进入游戏前 (info 为 null) 为空对象 */
    public static JSONObject getUser(KTGuserInfo info, Context context) throws JSONException {
        JSONObject user = new JSONObject();
        // A null info yields {}, not null, so the record always has a user object.
        if (info != null) {
            user.put("uid", info.getUid());
            user.put("rolename", info.getRoleName());
            user.put("roleid", info.getRoleID());
            user.put("level", info.getLevel());
            user.put("server", info.getServer());
        }
        return user;
    }

    public static JSONObject getrecharge(KRechargeInfo info) throws JSONException {
        JSONObject recharge = new JSONObject();
        // Every value is copied as the getter returns it; a null getter result removes that key
        // from the JSON.
        recharge.put("corder", info.getOrder());
        recharge.put("porder", info.getPorder());
        recharge.put("amount", info.getAmount());
        recharge.put("pstatus", info.getPstatus());
        recharge.put("ptime", info.getPtime());
        recharge.put("gstatus", info.getGstatus());
        recharge.put("gtime", info.getGtime());
        return recharge;
    }

    /** 记录的类型 (device, app, user, health, crash) 与生成时间 */
    public static JSONObject getother(String type) throws JSONException {
        JSONObject other = new JSONObject();
        other.put("type", type);
        // Seconds, matching the period times.
        other.put("ctime", System.currentTimeMillis() / 1000);
        return other;
    }

    public static JSONObject crash(String ctype, Throwable e) throws JSONException {
        StringWriter stack = new StringWriter();
        // The full stack trace, including causes, is captured as text.
        e.printStackTrace(new PrintWriter(stack));
        JSONObject crash = new JSONObject();
        crash.put("ctype", ctype);
        crash.put("exception", e.getClass().getName());
        // String.valueOf turns a missing message into the text "null" rather than dropping the
        // key.
        crash.put("message", String.valueOf(e.getMessage()));
        crash.put("stack", stack.toString());
        crash.put("ctime", System.currentTimeMillis() / 1000);
        return crash;
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Always returns a string: "" when versionName is null or the package is not found.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 发送失败的记录 (params 为 JSON 文本) 存入数据库待补发 */
    public static void addNetwork(Context context, String type, String params) {
        // Null or empty params are dropped, so only records with content are queued for resending.
        if (params != null && params.length() > 0) {
            new KNetworkDAO(context).addNetwork(type, params);
        }
    }

    /** 补发又失败: 每条记录失败次数加一 */
    public static void updateNetwork(Context context, JSONArray records) {
        KNetworkService dao = new KNetworkDAO(context);
        for (int i = 0; i < records.length(); i++) {
            // Entries that are not objects are skipped. A missing id is passed as "" by optString.
            JSONObject record = records.optJSONObject(i);
            if (record != null) {
                dao.updateNetwork(record.optString("id"));
            }
        }
    }

    /** 补发成功: 删除这些记录 */
    public static void deleteNetwork(Context context, JSONArray records) throws JSONException {
        KNetworkService dao = new KNetworkDAO(context);
        for (int i = 0; i < records.length(); i++) {
            // Unlike updateNetwork, a non-object entry or a missing id throws JSONException.
            // Records before it have already been deleted.
            dao.deleteNetwork(records.getJSONObject(i).getString("id"));
        }
    }

    /** 订单的充值统计已发出 */
    public static void deletePerson(Context context, String corder) {
        new PersonDao(context).deletePerson(corder);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A read-modify-write on one counter. Static synchronized shares the class lock with
     * upCtimeend, so an increment and a reset in this process cannot interleave and lose a count.
     */
    private static synchronized void count(Context context, String key) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }
}
