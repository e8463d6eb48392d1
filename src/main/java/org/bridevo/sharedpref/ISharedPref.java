/*
 * Declares the calls a preference store answers, each naming the preference file by prefName, plus
 * a Binder base class for serving them. The nested stub is implicitly public and static, as any
 * class nested in an interface is. When built, it attaches itself under a fixed descriptor, so
 * asInterface can recover the same object from its binder through queryLocalInterface; no proxy
 * for another process exists here. Every method declares RemoteException, as binder interfaces do.
 */
package org.bridevo.sharedpref;

import android.database.CursorWindow;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * The preference service's interface, served in-process by SharedPrefService.
 */
public interface ISharedPref extends IInterface {

    /**
     * Gives every entry of the named file as a CursorWindow; LocalPrefStore answers null, so
     * callers must handle null.
     */
    CursorWindow queryAll(String prefName) throws RemoteException;

    String getString(String prefName, String key, String defVal) throws RemoteException;

    /**
     * LocalPrefStore returns null both for a missing key and for an empty set.
     */
    List<String> getStringList(String prefName, String key) throws RemoteException;

    int getInt(String prefName, String key, int defVal) throws RemoteException;

    long getLong(String prefName, String key, long defVal) throws RemoteException;

    float getFloat(String prefName, String key, float defVal) throws RemoteException;

    boolean getBoolean(String prefName, String key, boolean defVal) throws RemoteException;

    void setString(String prefName, String key, String newVal) throws RemoteException;

    void setInt(String prefName, String key, int newVal) throws RemoteException;

    void setLong(String prefName, String key, long newVal) throws RemoteException;

    void setFloat(String prefName, String key, float newVal) throws RemoteException;

    void setBoolean(String prefName, String key, boolean newVal) throws RemoteException;

    void setStringList(String prefName, String key, List<String> values) throws RemoteException;

    void remove(String prefName, String key) throws RemoteException;

    void syncBatchImportStrings(String prefName, Map map) throws RemoteException;

    void syncBatchImportObject(String prefName, Bundle bundle) throws RemoteException;

    void clear(String prefName) throws RemoteException;

    boolean contains(String name, String key) throws RemoteException;

    /**
     * The overload with a key ties the callback to that key; the one without takes only the file
     * name.
     */
    void registerListener(String prefName, String key, PrefCallback callback) throws RemoteException;

    void registerListener(String prefName, PrefCallback callback) throws RemoteException;

    void unregisterListener(String prefName, String key, PrefCallback callback) throws RemoteException;

    void unregisterListener(String prefName, PrefCallback callback) throws RemoteException;

    /**
     * A local binder: the app runs in one process, so asInterface hands back the service itself.
     */
    abstract class ISharedPrefStub extends Binder implements ISharedPref {
        /**
         * attachInterface stores this object under this string and queryLocalInterface looks it up
         * by the same constant, so both sides stay in step.
         */
        private static final String DESCRIPTOR = "org.bridevo.sharedpref.ISharedPref";

        public ISharedPrefStub() {
            // Registering in the constructor makes every subclass instance findable by
            // asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a binder from another process, which this service does not serve.
         */
        public static ISharedPref asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only for a binder living in this
            // process; for any other it returns null, which falls through to null below.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also rejects an object attached under this descriptor that does
            // not implement ISharedPref.
            return iin instanceof ISharedPref ? (ISharedPref) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, which is what asInterface relies on.
            return this;
        }
    }
}
