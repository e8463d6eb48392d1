package org.bridevo.sharedpref;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What SharedPrefService calls back when a watched preference changes.
 */
public interface PrefCallback extends IInterface {

    /**
     * Gets the file name and the key that changed.
     */
    void onChanged(String prefName, String key) throws RemoteException;
}
