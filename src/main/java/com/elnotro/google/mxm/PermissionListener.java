package com.elnotro.google.mxm;

/**
 * Callback run once every permission is granted.
 */
public interface PermissionListener {
    public void onPermissionsGranted();
}
