/*
 * Static facade for reading and writing preferences through an ISharedPref obtained from
 * CoreServiceHub under the name "_shared_pref". install registers a resolver that answers that
 * name with one in-process SharedPrefService, and getRemoteService asks the hub again on every
 * call. getString, getBoolean, getInt, getLong, getFloat and getStringList fall back to a
 * LocalPrefStore when no service comes back, while setters, remove, clear, contains and the
 * listener calls then do nothing or return false. RemoteException is caught everywhere and becomes
 * the default value, null, false or no effect.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bridevo.coreservice.CoreServiceHub;

public final class SharedPref {
    private static final String PREF_SERVICE_NAME = "_shared_pref";

    private static volatile SharedPrefService localService;
    /**
     * Created lazily by the first read that finds no service, then reused by later reads except
     * getStringList, which builds its own.
     */
    private static LocalPrefStore localStore;

    private static final CoreServiceHub.BinderResolver resolver = new CoreServiceHub.BinderResolver() {
        @Override
        public IBinder resolve(Context context, String name) {
            // Only the preference service name is answered; the hub gets null for any other name.
            return PREF_SERVICE_NAME.equals(name) ? getLocalService(context) : null;
        }
    };

    /**
     * Double-checked creation of the single in-process service, bound to the application context
     * so no Activity is retained. The field is volatile so no thread sees a half-built service.
     */
    private static final SharedPrefService getLocalService(Context context) {
        if (localService == null) {
            synchronized (SharedPref.class) {
                if (localService == null) {
                    Context appContext = context.getApplicationContext();
                    if (appContext != null) {
                        context = appContext;
                    }
                    localService = new SharedPrefService(context);
                }
            }
        }
        return localService;
    }

    private static LocalPrefStore getLocalStore(Context context) {
        // Checked and set without a lock, unlike getLocalService.
        if (localStore == null) {
            localStore = new LocalPrefStore(context);
        }
        return localStore;
    }

    /**
     * 安装本地服务
     */
    public static void install(Context context) {
        // Only the resolver is registered here; the service object is built on the first resolve
        // of its name.
        CoreServiceHub.registerResolver(resolver);
    }

    @Deprecated
    public static void setString(Context context, String prefName, String key, String value) {
        // Unlike setStringVal, the caller gets no sign of whether the write reached a service.
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setString(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 保存字符串
     *
     * @return 值是否保存成功
     */
    public static boolean setStringVal(Context context, String prefName, String key, String value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setString(prefName, key, value);
                // true only means setString returned without RemoteException; if no service was
                // found, the value is not stored and false comes back.
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static String getString(Context context, String prefName, String key, String defVal) {
        try {
            ISharedPref prefService = getRemoteService(context);
            // With no service, the value comes from the local store, so a read can succeed even
            // where the matching set call returns false.
            ISharedPref store = prefService == null ? getLocalStore(context) : prefService;
            return store.getString(prefName, key, defVal);
        } catch (RemoteException e) {
        }
        // Reached only after a RemoteException.
        return defVal;
    }

    @Deprecated
    public static void setBoolean(Context context, String prefName, String key, boolean value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // The deprecated setters drop the value silently when no service is found.
                prefService.setBoolean(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 保存布尔值
     *
     * @return 值是否保存成功
     */
    public static boolean setBooleanVal(Context context, String prefName, String key, boolean value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setBoolean(prefName, key, value);
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean defVal) {
        try {
            ISharedPref prefService = getRemoteService(context);
            ISharedPref store = prefService == null ? getLocalStore(context) : prefService;
            // Same fallback as getString: the local store serves the read when the hub returns no
            // service.
            return store.getBoolean(prefName, key, defVal);
        } catch (RemoteException e) {
            return defVal;
        }
    }

    @Deprecated
    public static void setInt(Context context, String prefName, String key, int value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setInt(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 保存整数值
     *
     * @return 值是否保存成功
     */
    public static boolean setIntVal(Context context, String prefName, String key, int value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setInt(prefName, key, value);
                // true only when a service was found and setInt returned without RemoteException.
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static int getInt(Context context, String prefName, String key, int defVal) {
        try {
            ISharedPref prefService = getRemoteService(context);
            ISharedPref store = prefService == null ? getLocalStore(context) : prefService;
            // Falls back to the local store in the same way; defVal comes back on RemoteException.
            return store.getInt(prefName, key, defVal);
        } catch (RemoteException e) {
        }
        return defVal;
    }

    public static long getLong(Context context, String prefName, String key, long defVal) {
        try {
            ISharedPref prefService = getRemoteService(context);
            ISharedPref store = prefService == null ? getLocalStore(context) : prefService;
            // Same service-or-local-store choice as the other getters.
            return store.getLong(prefName, key, defVal);
        } catch (RemoteException e) {
        }
        return defVal;
    }

    @Deprecated
    public static void setLong(Context context, String prefName, String key, long value) {
        try {
            if (getRemoteService(context) != null) {
                getRemoteService(context).setLong(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 保存长整型值
     *
     * @return 值是否保存成功
     */
    public static boolean setLongVal(Context context, String prefName, String key, long value) {
        try {
            // getRemoteService is called once for the check and again for the call, and each call
            // is a separate hub lookup.
            if (getRemoteService(context) != null) {
                getRemoteService(context).setLong(prefName, key, value);
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * 获取Float的偏好值, 如果想要获取所有请使用 getAll
     *
     * @see #getAll(Context, String)
     */
    public static float getFloat(Context context, String prefName, String key, float defVal) {
        try {
            ISharedPref prefService = getRemoteService(context);
            ISharedPref store = prefService == null ? getLocalStore(context) : prefService;
            // Reads a single key only; for a whole file, use getAll.
            return store.getFloat(prefName, key, defVal);
        } catch (RemoteException e) {
        }
        return defVal;
    }

    @Deprecated
    public static void setFloat(Context context, String prefName, String key, float value) {
        try {
            if (getRemoteService(context) != null) {
                getRemoteService(context).setFloat(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 保存浮点型值
     *
     * @return 值是否保存成功
     */
    public static boolean setFloatVal(Context context, String prefName, String key, float value) {
        try {
            // Returns true only if the second lookup also yields a service and setFloat raises no
            // RemoteException.
            if (getRemoteService(context) != null) {
                getRemoteService(context).setFloat(prefName, key, value);
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    public static void remove(Context context, String prefName, String key) {
        try {
            ISharedPref prefService = getRemoteService(context);
            // With no service, the removal is dropped and the caller is not told.
            if (prefService != null) {
                prefService.remove(prefName, key);
            }
        } catch (RemoteException e) {
        }
    }

    public static void clear(Context context, String prefName) {
        try {
            ISharedPref prefService = getRemoteService(context);
            // Clears the whole named preference file through the service; nothing happens without
            // one.
            if (prefService != null) {
                prefService.clear(prefName);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 确认偏好存在
     *
     * @see #contains(Context, String, String)
     */
    public static boolean containsSafe(Context context, String prefName, String key) {
        try {
            // There is no local fallback here: without a service this returns false even if the
            // key exists locally.
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                return prefService.contains(prefName, key);
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * 判断是否存在给定的偏好
     */
    public static boolean contains(Context context, String prefName, String key) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                return prefService.contains(prefName, key);
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * 获取字符串列表
     */
    public static List<String> getStringList(Context context, String prefName, String key) {
        try {
            ISharedPref prefService = getRemoteService(context);
            // A new LocalPrefStore is built on each call here instead of reusing the cached one.
            ISharedPref prefStore = prefService == null ? new LocalPrefStore(context) : prefService;
            return prefStore.getStringList(prefName, key);
        } catch (RemoteException e) {
        }
        // Null also comes back for an empty list, because SharedPrefService.getStringList returns
        // null for an empty or missing set.
        return null;
    }

    @Deprecated
    public static void setStringList(Context context, String prefName, String key, List<String> value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setStringList(prefName, key, value);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 设置保存字符串列表
     *
     * @return 值是否保存成功
     */
    public static boolean setStringListVal(Context context, String prefName, String key, List<String> value) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.setStringList(prefName, key, value);
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    @Deprecated
    public static Set<String> getStringSet(Context context, String prefName, String key) {
        try {
            ISharedPref prefService = getRemoteService(context);
            // There is no local fallback: without a service this returns null, and the list is
            // copied into a HashSet, so duplicates collapse.
            List<String> list = prefService == null ? null : prefService.getStringList(prefName, key);
            if (list != null) {
                HashSet<String> stringSet = new HashSet<String>();
                stringSet.addAll(list);
                return stringSet;
            }
        } catch (RemoteException e) {
        }
        return null;
    }

    @Deprecated
    public static void setStringSet(Context context, String prefName, String key, Set<String> stringSet) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // A null set removes the key rather than storing an empty list.
                if (stringSet != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.addAll(stringSet);
                    prefService.setStringList(prefName, key, list);
                } else {
                    prefService.remove(prefName, key);
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 设置保存字符串集合
     *
     * @return 值是否保存成功
     */
    public static boolean setStringSetVal(Context context, String prefName, String key, Set<String> stringSet) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // A null set removes the key, and the method still returns true.
                if (stringSet != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.addAll(stringSet);
                    // The set travels as a list, and SharedPrefService stores it as a set again,
                    // so no element order is kept.
                    prefService.setStringList(prefName, key, list);
                } else {
                    prefService.remove(prefName, key);
                }
                return true;
            }
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * 批量导入字符串
     */
    public static void syncBatchImportStrings(Context context, String prefName, Map<String, String> map) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // The whole map goes over in one call; without a service nothing is imported.
                prefService.syncBatchImportStrings(prefName, map);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 批量导入对象
     */
    public static void syncBatchImportObject(Context context, String prefName, Bundle bundle) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // The Bundle is handed to the service as it is, and without a service it is
                // ignored.
                prefService.syncBatchImportObject(prefName, bundle);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 返回全部的 Preference
     */
    public static Map<String, ?> getAll(Context context, String prefName) {
        // initialized becomes true when a SharedPrefService is built in this process, so the files
        // are read directly. That map keeps native types such as string sets, while the remote
        // path below yields string ArrayLists for list and set values.
        if (SharedPrefService.initialized) {
            return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll();
        } else {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                CursorWindow cursor = null;
                try {
                    // queryAll packs the whole file into a Bundle parceled as one blob at row 0,
                    // column 0. It returns null for an empty file, so an empty preference file
                    // gives null here rather than an empty map.
                    cursor = prefService.queryAll(prefName);
                    if (cursor != null) {
                        byte[] blob = cursor.getBlob(0, 0);
                        if (blob != null) {
                            Parcel p = Parcel.obtain();
                            // The bytes are copied into the parcel and the position is rewound to
                            // 0, so the Bundle is read from the start.
                            p.unmarshall(blob, 0, blob.length);
                            p.setDataPosition(0);
                            Bundle bundle = Bundle.CREATOR.createFromParcel(p);
                            p.recycle();
                            Map<String, Object> values = new HashMap<String, Object>();
                            Set<String> keySet = bundle.keySet();
                            if (keySet != null) {
                                for (String key : keySet) {
                                    // bundle.get yields each value as queryAll stored it: String,
                                    // Integer, Long, Float, Boolean, or an ArrayList of String.
                                    values.put(key, bundle.get(key));
                                }
                                return values;
                            }
                        }
                    }
                } catch (RemoteException e) {
                } finally {
                    if (cursor != null) {
                        // The window is closed on every path out of the try, including a
                        // RemoteException.
                        cursor.close();
                    }
                }
            }
        }
        // Null covers a missing service, an empty file, a failed query and an empty blob.
        return null;
    }

    /**
     * 注册key对应PrefChangeListener<br/>
     * 对SharedPreferences监听的一种封装
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, String prefName, String prefKey, PrefChangeListener listener) {
        try {
            // The listener is registered for one key only.
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                prefService.registerListener(prefName, prefKey, listener);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 注册PrefChangeListener, 监听该偏好文件中所有key的变化<br/>
     * 对SharedPreferences监听的一种封装
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, String prefName, PrefChangeListener listener) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // Registered with no key, so the service reports a change to any key of the file.
                prefService.registerListener(prefName, listener);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 反注册PrefChangeListener
     */
    public static void unregisterOnSharedPreferenceChangeListener(Context context, String prefName, PrefChangeListener listener) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // The keyless form removes only a listener that was registered without a key; a
                // keyed registration is stored under a different map entry.
                prefService.unregisterListener(prefName, listener);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * 反注册PrefChangeListener
     */
    public static void unregisterOnSharedPreferenceChangeListener(Context context, String prefName, String prefKey, PrefChangeListener listener) {
        try {
            ISharedPref prefService = getRemoteService(context);
            if (prefService != null) {
                // The key must match the one used at registration, or no dispatcher is found and
                // nothing changes.
                prefService.unregisterListener(prefName, prefKey, listener);
            }
        } catch (RemoteException e) {
        }
    }

    private static ISharedPref getRemoteService(Context context) {
        // Each call asks the hub again; the factory turns whatever binder it returns into an
        // ISharedPref through the stub's asInterface.
        return (ISharedPref) CoreServiceHub.getService(context, PREF_SERVICE_NAME, new CoreServiceHub.BinderFactory() {
            @Override
            public IInterface create(IBinder binder) {
                return asSharedPref(binder);
            }

            public ISharedPref asSharedPref(IBinder binder) {
                return ISharedPref.ISharedPrefStub.asInterface(binder);
            }
        });
    }
}
