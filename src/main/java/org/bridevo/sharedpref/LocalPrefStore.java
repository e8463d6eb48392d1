/*
 * Answers ISharedPref's reads by delegating each one to LocalPrefs with the held context. The
 * getters pass the caller's default through unchanged, and getStringList turns the stored set into
 * a list. It is a plain object, not a Binder: asBinder gives null, so it cannot be found through
 * ISharedPrefStub.asInterface.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the preference files directly, for SharedPref's getters when no service is installed.
 * SharedPref writes and listens only through the service, so the other calls do nothing here.
 */
class LocalPrefStore implements ISharedPref {
    /**
     * Every read opens the named preference file through this context.
     */
    private final Context context;

    LocalPrefStore(Context context) {
        this.context = context;
    }

    @Override
    public CursorWindow queryAll(String prefName) {
        // No snapshot is built here; a caller of queryAll must cope with null.
        return null;
    }

    @Override
    public String getString(String prefName, String key, String defVal) {
        return LocalPrefs.getString(context, prefName, key, defVal);
    }

    @Override
    public List<String> getStringList(String prefName, String key) {
        // LocalPrefs asks for the set with a null default, so a missing key arrives here as null.
        Set<String> set = LocalPrefs.getStringSet(context, prefName, key);
        // Same as the service: empty and missing sets both come back as null.
        if (set != null && !set.isEmpty()) {
            // The copy follows the set's iteration order, which a preference string set does not
            // fix. It also gives the caller a list it can change without touching the set the
            // preferences returned.
            return new ArrayList<String>(set);
        }
        return null;
    }

    @Override
    public int getInt(String prefName, String key, int defVal) {
        return LocalPrefs.getInt(context, prefName, key, defVal);
    }

    @Override
    public long getLong(String prefName, String key, long defVal) {
        return LocalPrefs.getLong(context, prefName, key, defVal);
    }

    @Override
    public float getFloat(String prefName, String key, float defVal) {
        return LocalPrefs.getFloat(context, prefName, key, defVal);
    }

    @Override
    public boolean getBoolean(String prefName, String key, boolean defVal) {
        return LocalPrefs.getBoolean(context, prefName, key, defVal);
    }

    @Override
    public boolean contains(String name, String key) {
        // The parameter is called name rather than prefName but carries the same file name.
        return LocalPrefs.contains(context, name, key);
    }

    @Override
    public void setString(String prefName, String key, String newVal) {
    }

    @Override
    public void setInt(String prefName, String key, int newVal) {
    }

    @Override
    public void setLong(String prefName, String key, long newVal) {
    }

    @Override
    public void setFloat(String prefName, String key, float newVal) {
    }

    @Override
    public void setBoolean(String prefName, String key, boolean newVal) {
    }

    @Override
    public void setStringList(String prefName, String key, List<String> values) {
    }

    @Override
    public void remove(String prefName, String key) {
    }

    @Override
    public void syncBatchImportStrings(String prefName, Map map) {
    }

    @Override
    public void syncBatchImportObject(String prefName, Bundle bundle) {
    }

    @Override
    public void clear(String prefName) {
    }

    @Override
    public void registerListener(String prefName, String key, PrefCallback callback) {
    }

    @Override
    public void registerListener(String prefName, PrefCallback callback) {
    }

    @Override
    public void unregisterListener(String prefName, String key, PrefCallback callback) {
    }

    @Override
    public void unregisterListener(String prefName, PrefCallback callback) {
    }

    @Override
    public IBinder asBinder() {
        // No binder backs this object; code that needs one gets null and must check for it.
        return null;
    }
}
