/*
 * Wraps Context.getSharedPreferences so callers can read or write a private preference file by its
 * name in one static call. Each call opens the file again through prefs; Android keeps one
 * SharedPreferences object per name, so repeated opens return that same object. Single-value
 * writes use apply, which updates memory at once and writes to disk in the background. putAll and
 * importBundle use commit and block until the write ends.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers over the private preference file of the given name.
 */
public final class LocalPrefs {

    /**
     * Only the static methods are meant to be used.
     */
    private LocalPrefs() {
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * The returned map reflects the stored entries and should not be modified by callers.
     */
    public static Map<String, ?> getAll(Context context, String prefName) {
        return prefs(context, prefName).getAll();
    }

    public static String getString(Context context, String prefName, String key, String defVal) {
        // Like every typed getter here, this throws ClassCastException when the key holds a value
        // of another type.
        return prefs(context, prefName).getString(key, defVal);
    }

    public static Set<String> getStringSet(Context context, String prefName, String key) {
        // With a null default, a missing key yields null rather than an empty set.
        return prefs(context, prefName).getStringSet(key, null);
    }

    public static int getInt(Context context, String prefName, String key, int defVal) {
        return prefs(context, prefName).getInt(key, defVal);
    }

    public static long getLong(Context context, String prefName, String key, long defVal) {
        return prefs(context, prefName).getLong(key, defVal);
    }

    public static float getFloat(Context context, String prefName, String key, float defVal) {
        return prefs(context, prefName).getFloat(key, defVal);
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defVal) {
        return prefs(context, prefName).getBoolean(key, defVal);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        // A null value removes the key. After apply returns, reads already see the new value even
        // before it reaches disk.
        prefs(context, prefName).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        prefs(context, prefName).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String prefName, String key, long value) {
        prefs(context, prefName).edit().putLong(key, value).apply();
    }

    /**
     * Named setFloat, unlike putInt and putLong, but writes the same way through apply.
     */
    public static void setFloat(Context context, String prefName, String key, float value) {
        prefs(context, prefName).edit().putFloat(key, value).apply();
    }

    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).apply();
    }

    public static void setStringSet(Context context, String prefName, String key, Set<String> value) {
        // A null set removes the key, as a null string does in putString.
        prefs(context, prefName).edit().putStringSet(key, value).apply();
    }

    public static void remove(Context context, String prefName, String key) {
        prefs(context, prefName).edit().remove(key).apply();
    }

    public static void clear(Context context, String prefName) {
        // Empties the whole named file, not just one key.
        prefs(context, prefName).edit().clear().apply();
    }

    public static boolean contains(Context context, String prefName, String key) {
        return prefs(context, prefName).contains(key);
    }

    /**
     * Writes every entry in one commit, so the batch is on disk when this returns.
     */
    public static void putAll(Context context, String prefName, Map<String, String> map) {
        SharedPreferences.Editor editor = prefs(context, prefName).edit();
        // An empty map still commits, writing no entries.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    /**
     * Writes the Bundle's values of the types a preference file holds, in one commit; a string
     * list is stored as a string set. Values of other types are skipped.
     */
    public static void importBundle(Context context, String prefName, Bundle bundle) {
        SharedPreferences.Editor editor = prefs(context, prefName).edit();
        for (String key : bundle.keySet()) {
            // A null value matches none of the checks below, so its key is skipped.
            Object value = bundle.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                editor.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof List) {
                editor.putStringSet(key, new HashSet<String>((List<String>) value));
            }
        }
        // One commit after the loop writes every accepted value together.
        editor.commit();
    }
}
