/*
 * Stand-in for org.interlaken.common.utils.InfoLoader, outside code that no registry serves:
 * only the members this project calls. It loads the device's id and keeps it for the process.
 */
package org.interlaken.common.utils;

import android.content.Context;
import android.provider.Settings;

public class InfoLoader {

    /**
     * The loaded value; empty until a load has found one.
     */
    public static volatile String cachedValue;

    private final Context context;

    public InfoLoader(Context context) {
        this.context = context;
    }

    public void load() {
        cachedValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
