package com.elnotro.google.mxm;

/**
 * Callback with one method, getPermission, that takes and returns nothing.
 */
public interface PermissionLister {
    public void getPermission();
}
