/*
 * Keeps the SDK's string settings in one private preferences file. setSharedPreference passes the
 * "pwd" value through seal before writing it. getSingleString reads with a "" default and passes
 * "pwd" back through open. seal and open share secretKey, which creates the Keystore key under a
 * fixed alias on first use and loads that same key on every later call. cleanValue drops the login
 * keys in a single commit.
 */
package com.nortalio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * SDK 的本地存储：一个 SharedPreferences 文件，值都是字符串，没有的键读出 ""。
 * 密码（"pwd"）用 Android Keystore 里的 AES 密钥加密后才写入，读出时解开。
 */
public class ShareFileUtil {

    private static final String FILE_NAME = "nortalio_sdk";

    /** 登出时清掉的登录资料；支付资料与游客绑定标记保留。 */
    private static final String[] LOGIN_KEYS = {"user_name", "pwd", "facebook_login", "accBindgame"};

    /** 加密存放的键，与 Keystore 里密钥的别名。 */
    private static final String SECRET_KEY = "pwd";
    private static final String KEY_ALIAS = "nortalio_sdk_pwd";

    private ShareFileUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 把这些键值并入存储，其它键不变。 */
    public static void setSharedPreference(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null value is put as null, which SharedPreferences treats as removing that key.
            editor.putString(entry.getKey(), SECRET_KEY.equals(entry.getKey()) ? seal(entry.getValue()) : entry.getValue());
        }
        // commit writes synchronously, so a read right after this call sees the new values.
        editor.commit();
    }

    public static String getSingleString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        if (SECRET_KEY.equals(key)) {
            value = open(value);
        }
        // open can hand back a null input, so this keeps callers always getting a string.
        return value == null ? "" : value;
    }

    /** Keystore 的 AES 密钥（第一次用时生成）；密钥不离开 Keystore。 */
    private static SecretKey secretKey() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // For the AndroidKeyStore provider, load(null) only initialises it; it takes no file or
        // password.
        store.load(null);
        if (!store.containsAlias(KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key allows only GCM with no padding, matching the "AES/GCM/NoPadding" cipher
            // used in seal and open. The Keystore chooses the IV on encrypt, which is why seal
            // stores it next to the ciphertext.
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }
        // Keystore entries have no password, hence null.
        return (SecretKey) store.getKey(KEY_ALIAS, null);
    }

    /**
     * 加密成 "iv:密文"（Base64）。Android 6.0 以前 Keystore 没有 AES 密钥，照原样存；
     * 加密失败时不存密码（存 ""），下次要重新输入。
     */
    private static String seal(String value) {
        if (value == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey());
            byte[] sealed = cipher.doFinal(value.getBytes("UTF-8"));
            // Example: a 12-byte IV and a 5-character password (5 bytes plus a 16-byte tag, 21
            // bytes in all) give 16 Base64 characters, ":", then 28 more. NO_WRAP keeps the result
            // free of newlines.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** 解开 seal 的结果；不是它加密的值（6.0 以前或旧版存的明文）照原样返回。 */
    private static String open(String value) {
        // A value without ':' is taken as plain text. Standard Base64 never contains ':', so the
        // first colon splits the IV from the ciphertext.
        int colon = value == null ? -1 : value.indexOf(':');
        if (colon < 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return value;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits; a changed or foreign value fails the tag check
            // and lands in the catch.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(value.substring(0, colon), Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(value.substring(colon + 1), Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            // On any failure the stored text itself is returned.
            return value;
        }
    }

    /** 登出：清掉已存的登录账号，下次登录显示一般登录页而不是自动登录。 */
    public static void cleanValue(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Removing a key that isn't present does nothing, so this also works when only some login
        // data was saved.
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }
}
