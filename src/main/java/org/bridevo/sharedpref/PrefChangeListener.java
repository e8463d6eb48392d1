package org.bridevo.sharedpref;

import android.os.Binder;
import android.os.IBinder;

/**
 * The listener that callers hand to SharedPref.registerOnSharedPreferenceChangeListener. It is
 * its own binder, so the service's RemoteCallbackList can hold it.
 */
public abstract class PrefChangeListener extends Binder implements PrefCallback {

    @Override
    public IBinder asBinder() {
        // Returning itself lets the service hold the object it was given.
        return this;
    }
}
