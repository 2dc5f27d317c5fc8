/*
 * Checks whether the app holds the library's custom PERSIST permission.
 */
package com.dorbefen.locationmanager.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PersistPermission {

    public static final String PERSIST = "com.dorbefen.locationmanager.permission.PERSIST";

    private static final PersistPermission instance = new PersistPermission();

    public static PersistPermission getInstance() {
        return instance;
    }

    public boolean checkPermission(Context context) {
        // Context.checkSelfPermission needs API level 23 and returns PERMISSION_GRANTED only when
        // the permission is held.
        return context.checkSelfPermission(PERSIST) == PackageManager.PERMISSION_GRANTED;
    }
}
