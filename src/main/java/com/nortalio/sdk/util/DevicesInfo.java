/*
 * Reads device details for request parameters through a single shared instance. The instance keeps
 * the most recent non-null context, stored as its application context when one exists.
 * getAndroidId, getImei and getGameVersion use that stored context, so getInstance must have been
 * called at least once with a context first. The network lookups return "" on failure, and
 * getAndroidId falls back to an id that is generated once and stored.
 */
package com.nortalio.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 设备资料。保留最近一次拿到的非 null Context（取其 ApplicationContext），所以 getInstance(null)
 * 仍可用。取不到的值返回 ""，因为这些值会作为请求参数送出。
 */
public class DevicesInfo {

    private static DevicesInfo instance;
    private Context mContext;

    private DevicesInfo() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DevicesInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DevicesInfo();
        }
        if (context != null) {
            // The application context is stored in preference to the caller's context, so the
            // singleton does not keep an Activity alive. A null argument leaves the earlier
            // context in place.
            instance.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public boolean isNetworkConnected(Context context) {
        // The context passed in takes priority, and the stored one is the fallback.
        Context ctx = context != null ? context : mContext;
        if (ctx == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 游客账号就是这个 id，所以每台设备要固定。系统没有 ANDROID_ID 时，生成一个并存在 SDK 的存储里。
     */
    public String getAndroidId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            // The stored value is read before a new one is generated, so a generated id is created
            // only once and then reused.
            id = ShareFileUtil.getSingleString(mContext, "device_id");
            if (id.length() == 0) {
                // A UUID without its four dashes is 32 hex digits, and the first 16 are kept.
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                Map<String, String> map = new HashMap<String, String>();
                map.put("device_id", id);
                ShareFileUtil.setSharedPreference(mContext, map);
            }
        }
        return id;
    }

    /** 第一个非回环 IPv4 地址。 */
    public String getLocalIpAddress() {
        try {
            // Interfaces are scanned in the order the system reports them, and the first match
            // wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device that has only IPv6 gets "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("CH_log", "getLocalIpAddress: " + e);
        }
        return "";
    }

    /** 第一个有硬件地址的非回环网卡的 MAC。 */
    public String getLocalMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Loopback interfaces and interfaces with no hardware address, such as some
                // tunnels, are skipped.
                if (ni.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // A colon goes only between bytes, so six bytes give 17 characters.
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a byte as unsigned two-digit upper-case hex. For example, the
                    // bytes 0x0A and -1 give "0A" and "FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.d("CH_log", "getLocalMacAddress: " + e);
        }
        return "";
    }

    /** 需要 READ_PHONE_STATE；没有权限或系统不给（API 29 起）时返回 ""。 */
    public String getImei() {
        // Without the permission this returns at once, before asking TelephonyManager.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 应用的 versionCode。 */
    public int getGameVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for an unknown version if the app's own package cannot be found.
            return 0;
        }
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevicesName() {
        return Build.MODEL;
    }
}
