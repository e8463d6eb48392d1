package com.garvolor.sdk;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Iridium {
    /**
     * Writes at debug level through android.util.Log, under the caller's tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
