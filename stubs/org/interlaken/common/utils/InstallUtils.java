/*
 * Stand-in for org.interlaken.common.utils.InstallUtils, outside code that no registry serves:
 * only the members this project calls. Says whether this app may install packages.
 */
package org.interlaken.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class InstallUtils {

    /**
     * From Android 8 the package manager's answer for this app; before, the unknown-sources
     * setting.
     */
    public static boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
