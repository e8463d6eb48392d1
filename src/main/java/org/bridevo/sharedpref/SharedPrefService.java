/*
 * Serves the ISharedPref calls by forwarding each one to LocalPrefs with the stored context, and
 * turns listener registrations into dispatchers hooked to SharedPreferences. Register and
 * unregister requests run on the main thread, and calls from other threads are posted there, so
 * only the main thread touches the listeners map. Each dispatcher holds a RemoteCallbackList of
 * PrefCallback and fans out every matching change to it. queryAll parcels a whole preference file
 * into a one-cell CursorWindow, which SharedPref.getAll unpacks.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Preference服务
 */
public class SharedPrefService extends ISharedPref.ISharedPrefStub {
    /**
     * Set to true only by the constructor; SharedPref.getAll checks it to read preferences
     * directly in this process.
     */
    static boolean initialized = false;
    private final Context context;
    /**
     * Keyed by the preference name alone for whole-file listeners, or by name "/" key for one key.
     * SharedPreferences keeps change listeners weakly, so this map is what keeps each dispatcher
     * alive.
     */
    private final HashMap<String, ChangeDispatcher> listeners = new HashMap<String, ChangeDispatcher>();
    /**
     * A main-looper handler that moves listener changes onto the main thread.
     */
    private Handler handler;

    SharedPrefService(Context context) {
        this.context = context;
        initialized = true;
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * One dispatcher serves each name and key pair, and a null key matches every changed key.
     */
    static class ChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
        final RemoteCallbackList<PrefCallback> callbacks = new RemoteCallbackList<PrefCallback>();
        final String prefName;
        final String key;

        public ChangeDispatcher(String prefName, String key) {
            this.prefName = prefName;
            this.key = key;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (this.key == null || this.key.equals(key)) {
                // beginBroadcast must be paired with finishBroadcast, and getBroadcastItem is
                // valid only between them. A callback that throws is skipped so the rest still get
                // the change.
                int size = callbacks.beginBroadcast();
                for (int i = 0; i < size; i++) {
                    try {
                        callbacks.getBroadcastItem(i).onChanged(prefName, key);
                    } catch (Exception ignored) {
                    }
                }
                callbacks.finishBroadcast();
                // With no callbacks left, for example after their processes died, the dispatcher
                // stops listening but keeps its map entry, and a later addListener hooks it up
                // again.
                if (size == 0) {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                }
            }
        }
    }

    @Override
    public CursorWindow queryAll(String prefName)
            throws RemoteException {
        Map<String, ?> map = LocalPrefs.getAll(context, prefName);
        CursorWindow cursor = null;
        if (map != null && !map.isEmpty()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Entries with a null key or value are skipped, and so are value types not handled
                // below.
                if (value != null && key != null) {
                    if (value instanceof String) {
                        bundle.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        bundle.putInt(key, ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        bundle.putLong(key, ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, ((Float) value).floatValue());
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, ((Boolean) value).booleanValue());
                    } else if (value instanceof List) {
                        bundle.putStringArrayList(key, new ArrayList<String>((List<String>) value));
                    } else if (value instanceof Set) {
                        ArrayList<String> strList = new ArrayList<String>();
                        strList.addAll((Set<String>) value);
                        bundle.putStringArrayList(key, new ArrayList<String>(strList));
                    }
                }
            }
            Parcel p = Parcel.obtain();
            bundle.writeToParcel(p, 0);
            byte[] blob = p.marshall();
            p.recycle();
            // One column and one row: the blob sits at row 0, column 0, where SharedPref.getAll
            // reads it.
            cursor = new CursorWindow("c");
            cursor.setNumColumns(1);
            cursor.allocRow();
            cursor.putBlob(blob, 0, 0);
        }
        // Null when the file is empty or LocalPrefs returns no map.
        return cursor;
    }

    @Override
    public String getString(String prefName, String key, String defVal)
            throws RemoteException {
        return LocalPrefs.getString(context, prefName, key, defVal);
    }

    @Override
    public List<String> getStringList(String prefName, String key)
            throws RemoteException {
        Set<String> set = LocalPrefs.getStringSet(context, prefName, key);
        // An empty set is reported as null, the same as a missing key.
        if (set != null && !set.isEmpty()) {
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(set);
            return list;
        }
        return null;
    }

    @Override
    public int getInt(String prefName, String key, int defVal)
            throws RemoteException {
        return LocalPrefs.getInt(context, prefName, key, defVal);
    }

    @Override
    public long getLong(String prefName, String key, long defVal)
            throws RemoteException {
        return LocalPrefs.getLong(context, prefName, key, defVal);
    }

    @Override
    public float getFloat(String prefName, String key, float defVal)
            throws RemoteException {
        return LocalPrefs.getFloat(context, prefName, key, defVal);
    }

    @Override
    public boolean getBoolean(String prefName, String key, boolean defVal)
            throws RemoteException {
        return LocalPrefs.getBoolean(context, prefName, key, defVal);
    }

    @Override
    public void setString(String prefName, String key, String newVal)
            throws RemoteException {
        LocalPrefs.putString(context, prefName, key, newVal);
    }

    @Override
    public void setInt(String prefName, String key, int newVal)
            throws RemoteException {
        LocalPrefs.putInt(context, prefName, key, newVal);
    }

    @Override
    public void setLong(String prefName, String key, long newVal)
            throws RemoteException {
        LocalPrefs.putLong(context, prefName, key, newVal);
    }

    @Override
    public void setFloat(String prefName, String key, float newVal)
            throws RemoteException {
        LocalPrefs.setFloat(context, prefName, key, newVal);
    }

    @Override
    public void setBoolean(String prefName, String key, boolean newVal)
            throws RemoteException {
        LocalPrefs.setBoolean(context, prefName, key, newVal);
    }

    @Override
    public void setStringList(String prefName, String key, List<String> values)
            throws RemoteException {
        // The list becomes a HashSet, so duplicates and order are lost: [b, a, b] is stored as the
        // set {a, b} and may come back in any order.
        Set<String> set = new HashSet<String>();
        set.addAll(values);
        LocalPrefs.setStringSet(context, prefName, key, set);
    }

    @Override
    public void remove(String prefName, String key)
            throws RemoteException {
        LocalPrefs.remove(context, prefName, key);
    }

    @Override
    public void syncBatchImportStrings(String prefName, final Map map)
            throws RemoteException {
        // The raw Map passes straight to LocalPrefs, which decides how each value is stored.
        LocalPrefs.putAll(context, prefName, map);
    }

    @Override
    public void syncBatchImportObject(String prefName, final Bundle bundle)
            throws RemoteException {
        LocalPrefs.importBundle(context, prefName, bundle);
    }

    @Override
    public void clear(String prefName)
            throws RemoteException {
        LocalPrefs.clear(context, prefName);
    }

    @Override
    public boolean contains(String name, String key)
            throws RemoteException {
        return LocalPrefs.contains(context, name, key);
    }

    private final void addListener(String prefName, String key, PrefCallback callback) {
        if (callback != null) {
            // The map key is the name alone for a null key, else name "/" key; a preference
            // name holds no "/", so no two name and key pairs share a map key.
            String targetKey = key == null ? prefName : prefName + "/" + key;
            // The dispatcher for this pair is reused, so several callbacks share one
            // SharedPreferences registration.
            ChangeDispatcher dispatcher = listeners.get(targetKey);
            if (dispatcher == null) {
                dispatcher = new ChangeDispatcher(prefName, key);
                listeners.put(targetKey, dispatcher);
            }
            // Registered again on every add, which also reattaches a dispatcher that unhooked
            // itself after its last callback went away.
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(dispatcher);
            dispatcher.callbacks.register(callback);
        }
    }

    private final void addListenerOnMainThread(final String prefName, final String key, final PrefCallback callback) {
        // Runs inline when already on the main thread. Otherwise the work is posted, so the binder
        // call returns before the listener is actually added.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addListener(prefName, key, callback);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addListener(prefName, key, callback);
                }
            });
        }
    }

    private final void removeListener(String prefName, String key, PrefCallback callback) {
        if (callback != null) {
            String targetKey = key == null ? prefName : prefName + "/" + key;
            ChangeDispatcher dispatcher = listeners.get(targetKey);
            if (dispatcher != null) {
                dispatcher.callbacks.unregister(callback);
                // After unregister, the broadcast count is the number of callbacks left. At zero,
                // the dispatcher stops listening and leaves the map, and finishBroadcast closes
                // the broadcast on both paths.
                if (dispatcher.callbacks.beginBroadcast() == 0) {
                    context.getSharedPreferences(prefName, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(dispatcher);
                    listeners.remove(targetKey);
                }
                dispatcher.callbacks.finishBroadcast();
            }
        }
    }

    private final void removeListenerOnMainThread(final String prefName, final String key, final PrefCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeListener(prefName, key, callback);
        } else {
            // Posted like the add, so a remove sent from another thread runs after any add posted
            // before it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeListener(prefName, key, callback);
                }
            });
        }
    }

    @Override
    public void registerListener(String prefName, String key, PrefCallback callback)
            throws RemoteException {
        // A null key here registers for the whole file, the same as the keyless overload.
        addListenerOnMainThread(prefName, key, callback);
    }

    @Override
    public void registerListener(String prefName, PrefCallback callback)
            throws RemoteException {
        addListenerOnMainThread(prefName, null, callback);
    }

    @Override
    public void unregisterListener(String prefName, String key, PrefCallback callback)
            throws RemoteException {
        removeListenerOnMainThread(prefName, key, callback);
    }

    @Override
    public void unregisterListener(String prefName, PrefCallback callback)
            throws RemoteException {
        // Removes only a whole-file registration; a keyed one needs the keyed overload.
        removeListenerOnMainThread(prefName, null, callback);
    }
}
