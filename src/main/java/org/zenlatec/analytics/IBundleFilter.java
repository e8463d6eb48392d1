package org.zenlatec.analytics;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Adds extra parameters to an event before it is stored.
 */
public interface IBundleFilter {

    void filterBundle(Bundle event) throws RemoteException;

    /**
     * Binder base so that a filter can be passed across processes.
     */
    abstract class BinderStub extends Binder implements IBundleFilter {
    }
}
