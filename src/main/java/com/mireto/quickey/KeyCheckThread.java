/*
 * Background thread that checks an app key with a statistics server and writes the result into the
 * owning channel's key flags. It posts the version, the Base64 form of the JSON payload, and an
 * MD5 sign over the payload plus the key. It accepts the reply only if the reply's sign matches an
 * MD5 over the decoded data plus the key. Toasts are posted to the activity's UI thread because
 * run executes off it.
 */
package com.mireto.quickey;

import android.app.Activity;
import android.util.Base64;

import com.mireto.quickey.exception.HttpException;
import com.mireto.quickey.http.KHttpClient;
import com.mireto.quickey.utils.KLog;
import com.mireto.quickey.utils.KUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KeyCheckThread extends Thread {
    final JSONObject jsonData;
    final String key;
    final Activity activity;
    final AbsAnyChannel outer;

    KeyCheckThread(AbsAnyChannel out, JSONObject jsondata, String key, Activity activity) {
        this.outer = out;
        this.jsonData = jsondata;
        this.key = key;
        this.activity = activity;
    }

    public void run() {
        KHttpClient httpClient = new KHttpClient();

        String response = "";
        Map<String, String> params = new HashMap();
        params.put("v", AnyChannel.getInstance().getVersion());
        try {
            // Flag 0 is Base64.DEFAULT, which wraps output lines; the reply is decoded with the
            // same flag.
            params.put("data", Base64.encodeToString(this.jsonData.toString().getBytes("UTF-8"), 0));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        params.put("sign", KUtils.getMD5Str(new StringBuilder(String.valueOf(this.jsonData.toString())).append(this.key).toString(), null));
        boolean success = false;
        // Starting retry at 3, the test retry-- >= 0 allows three posts. After the third failure
        // retry is 0 and run returns.
        int retry = 3;
        while ((!success) && (retry-- >= 0))
            try {
                response = httpClient.post("http://api.sdk-vendor.example/statistics/api/device.php", null, params, null);
                success = true;
            } catch (HttpException e) {
                // all attempts failed: stop without checking a response
                if (retry == 0)
                    return;
            }
        KLog.d(KLog.Tag.QUICKEY, "checkKey: " + response);
        try {
            JSONObject res = new JSONObject(response);
            String sign = res.getString("sign");
            String tempData = res.getString("data");
            String data = new String(Base64.decode(tempData, 0));
            KLog.d(KLog.Tag.QUICKEY, "data: " + data);
            String newSign = KUtils.getMD5Str(new StringBuilder(String.valueOf(data)).append(this.key).toString(), null);
            // A sign mismatch leaves both flags unchanged.
            if (newSign.equals(sign)) {
                // Set before the fields are read. A reply missing isvip or packagecheck throws
                // JSONException, leaving the key marked checked but its accessibility unchanged.
                this.outer.mQUICKEYKeyChecked = true;
                JSONObject jdata = new JSONObject(data);
                int isvip = jdata.getInt("isvip");
                int packagecheck = jdata.getInt("packagecheck");
                // The package warning does not depend on the trial outcome below.
                if (packagecheck != 1) {
                    this.activity.runOnUiThread(new PackageMismatchToast(this));
                }
                // For a non-VIP account, a lifetime of 0 or less blocks access and shows the
                // expired toast. A lifetime of 5 keeps access and shows a 5-day notice.
                if (!(isvip == 1)) {
                    int lifetime = jdata.getInt("lifetime");
                    if (lifetime < 1) {
                        this.outer.mQUICKEYKeyAccessable = false;
                        this.activity.runOnUiThread(new TrialExpiredToast(this));
                    } else {
                        this.outer.mQUICKEYKeyAccessable = true;
                        this.activity.runOnUiThread(new LifetimeToast(this, lifetime));
                    }
                } else {
                    this.outer.mQUICKEYKeyAccessable = true;
                }
            }
        } catch (JSONException e) {
            e.toString();
        }
    }
}
