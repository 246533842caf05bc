/*
 * Checks and requests a fixed set of four runtime permissions for one activity: storage read and
 * write, phone state and audio recording. Builer returns the single shared instance and records
 * the activity to use. onCreratePermission requests all four at once. initPermission calls the
 * listener if every permission is already granted; otherwise it shows a dialog that cannot be
 * dismissed, and its Allow button requests all four again. The platform delivers grant results to
 * the activity, not to this class.
 */
package com.elnotro.google.mxm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
    public static final String TAG = "PermissionsUtil";
    private static PermissionsUtil permissionsUtil = null;
    private final int mRequestCode = 100;
    private static Activity activity;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};
    List<String> mPermissionList = new ArrayList<>();
    AlertDialog mPermissionDialog;

    /**
     * Casts the context to Activity, so a context that is not an activity throws
     * ClassCastException. The static activity is replaced on every call, even when the instance
     * already exists, so all later requests use the latest caller's activity.
     */
    public static synchronized PermissionsUtil Builer(Context mcontext) {
        activity = (Activity) mcontext;
        if (permissionsUtil == null) {
            permissionsUtil = new PermissionsUtil();
        }
        return permissionsUtil;
    }

    public void onCreratePermission() {
        //请求动态权限
        ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
    }

    public void initPermission(PermissionListener permissionListener) {
        // Cleared first so that repeated calls list only the permissions that are missing now.
        mPermissionList.clear();
        //判断哪些权限未授予
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.e("oer", "ssss--" + i);
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {
            showPermissionDialog();
        } else {
            permissionListener.onPermissionsGranted();
        }
    }

    /**
     * 提示已经拒绝的权限
     */
    private void showPermissionDialog() {
        mPermissionDialog = new AlertDialog.Builder(activity)
                .setMessage("权限必须允许否则无法使用")
                .setCancelable(false)
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because setCancelable(false) is set, Cancel just builds and shows a
                        // fresh dialog, so the prompt keeps coming back until Allow is chosen.
                        showPermissionDialog();
                    }
                })
                .create();
        mPermissionDialog.show();
    }
}
