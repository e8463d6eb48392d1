/*
 * Wraps LocalPrefs so that each long and boolean the SDK keeps is read and written in one
 * preferences file, passing the fixed file name along with the caller's context, key and value.
 */
package org.welmero.extention;

import android.content.Context;

import org.bridevo.sharedpref.LocalPrefs;

/**
 * The SDK's own values, in its "neptuneplus_pref" file.
 */
class SpUtils {

    /**
     * Renaming this file would leave values already written under the old name unread.
     */
    private static final String PREF_NAME = "neptuneplus_pref";

    static long getLong(Context context, String key, long defaultValue) {
        return LocalPrefs.getLong(context, PREF_NAME, key, defaultValue);
    }

    static void setLong(Context context, String key, long value) {
        LocalPrefs.putLong(context, PREF_NAME, key, value);
    }

    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return LocalPrefs.getBoolean(context, PREF_NAME, key, defaultValue);
    }

    static void setBoolean(Context context, String key, boolean value) {
        LocalPrefs.setBoolean(context, PREF_NAME, key, value);
    }
}
