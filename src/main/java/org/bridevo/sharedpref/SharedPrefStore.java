package org.bridevo.sharedpref;

import android.content.Context;

/**
 * Reads what an earlier install left in the preference files.
 */
public final class SharedPrefStore {

    private SharedPrefStore() {
    }

    /**
     * The storage location that the app saved ("savebaseuri" in the file of the same name, written
     * by ExternalStorageManager), or null when none was saved.
     */
    public static String getSavedString(Context context) {
        // Reads the file directly, not through SharedPref's service; file and key are both
        // "savebaseuri".
        return LocalPrefs.getString(context, "savebaseuri", "savebaseuri", null);
    }
}
