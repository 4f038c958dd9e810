package com.bytedance.ttgame.framework.module.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Stand-in: the host SDK's permission check. */
public class PermissionMediator {

    public interface OnPermissionRequestListener {

        void onPermissionRequest(boolean granted, String permission);

        void onPermissionRequest(boolean granted, String[] permissions, int[] grantResults);
    }

    public static void checkPermission(Activity activity, String permission, OnPermissionRequestListener listener) {
        int result = activity.checkSelfPermission(permission);
        listener.onPermissionRequest(result == PackageManager.PERMISSION_GRANTED, new String[] {permission},
                new int[] {result});
    }
}
