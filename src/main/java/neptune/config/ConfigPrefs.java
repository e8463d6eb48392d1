package neptune.config;

import android.content.Context;

import org.bridevo.sharedpref.LocalPrefs;

/**
 * This class utilizes shared-preference to store configurations.
 */
public class ConfigPrefs {

    /**
     * Config container.
     *
     * Max 4 sources.
     */
    private static final String[] sourceNames = new String[] {
            "rm_cf_a",
            "rm_cf_b",
            "rm_cf_c",
            "rm_cf_d"
    };

    /**
     * Max source count.
     */
    private static final int sourceCount = sourceNames.length;

    /**
     * Determine source for key.
     */
    public static String assignSource(Context context, String key) {
        String source;
        // A module keeps the first source it was given. New modules rotate across the four
        // containers.
        if (!LocalPrefs.contains(context, "module_pref", key)) {
            // Assign source according to current source index.
            int logicIndex = LocalPrefs.getInt(context, "module_pref", "pref_current_index", 0);
            // The index keeps growing while the modulo wraps it. For example, index 5 maps to
            // "rm_cf_b".
            source = sourceNames[logicIndex % sourceCount];
            LocalPrefs.putString(context, "module_pref", key, source);
            LocalPrefs.putInt(context, "module_pref", "pref_current_index", logicIndex + 1);
        } else {
            // The fallback to the first container only applies if the stored entry cannot be read.
            source = LocalPrefs.getString(context, "module_pref", key, sourceNames[0]);
        }

        return source;
    }

    /**
     * Read source for key.
     */
    static String findSource(Context context, String key) {
        String value = null;
        // The first container that holds the key wins, even if a later one also has it.
        for (String source : sourceNames) {
            if (LocalPrefs.contains(context, source, key)) {
                value = LocalPrefs.getString(context, source, key, null);
                break;
            }
        }
        return value;
    }

    /**
     * Get interval of update request.
     */
    public static int getInterval(Context context, String module, int defaultValue) {
        return LocalPrefs.getInt(context, "module_pref", key("rc_intv", module), defaultValue);
    }

    /**
     * Refresh interval of update request.
     */
    public static void setInterval(Context context, String module, int interval) {
        LocalPrefs.putInt(context, "module_pref", key("rc_intv", module), interval);
    }

    /**
     * Get last request timestamp of update request.
     */
    public static long getLastRequest(Context context, String module) {
        return LocalPrefs.getLong(context, "module_pref", key("module_la_req", module), 0L);
    }

    /**
     * Refresh last request timestamp of update request.
     */
    public static void setLastRequest(Context context, String module, long timestamp) {
        LocalPrefs.putLong(context, "module_pref", key("module_la_req", module), timestamp);
    }

    /**
     * Get version code.
     */
    public static long getVersionCount(Context context, String module, long defaultValue) {
        return LocalPrefs.getLong(context, "module_pref", key("remote_m_vc", module), defaultValue);
    }

    /**
     * Set version code.
     */
    public static void setVersionCount(Context context, String module, long versionCode) {
        LocalPrefs.putLong(context, "module_pref", key("remote_m_vc", module), versionCode);
    }

    private static String key(String prefix, String key) {
        // For example, key("rc_intv", "ads") gives "rc_intv_ads".
        return prefix + "_" + key;
    }

}
