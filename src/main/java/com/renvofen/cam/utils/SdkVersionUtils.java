/*
 * Reports whether the device runs API level 21 (Lollipop) or newer.
 */
package com.renvofen.cam.utils;

import android.os.Build;

public class SdkVersionUtils {

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
