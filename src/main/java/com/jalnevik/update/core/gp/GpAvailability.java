package com.jalnevik.update.core.gp;

import android.content.Context;

import org.interlaken.common.utils.PackageUtils;

/**
 * Whether Google Play can take an update on this device.
 */
public class GpAvailability {

    /**
     * GpInstallAction also pins its intent to this package.
     */
    static final String GP_PACKAGE = "com.android.vending";

    /**
     * The official channel is preferred where Google Play is not installed.
     */
    public static boolean preferOfficial(Context context) {
        // True when the Play package is missing.
        return !PackageUtils.isInstalled(context, GP_PACKAGE);
    }
}
