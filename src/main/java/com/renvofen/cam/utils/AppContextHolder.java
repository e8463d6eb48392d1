/*
 * Holds a single static Context; getContext returns null until setContext has been called.
 */
package com.renvofen.cam.utils;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
