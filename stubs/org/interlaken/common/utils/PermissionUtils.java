/*
 * Stand-in for org.interlaken.common.utils.PermissionUtils, outside code that no registry serves:
 * only the members this project calls. Asks the package manager whether this app holds a
 * permission.
 */
package org.interlaken.common.utils;

import android.content.Context;

public class PermissionUtils {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName());
    }
}
