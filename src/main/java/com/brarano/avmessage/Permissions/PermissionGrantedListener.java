package com.brarano.avmessage.Permissions;

/**
 * Result of a runtime permission request: isAllowed is true only when every permission asked for
 * was granted.
 */
public interface PermissionGrantedListener {
    void onPermissionResult(boolean isAllowed, int requestCode, String[] permissions, int[] grantResults);
}
