package org.welmero;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The remote-config service's interface, served in-process by neptune.config.RemoteConfigService.
 */
public interface INeptuneRemoteConfig extends IInterface {

    String getStringConfig(String key, String defaultValue) throws RemoteException;

    long getLongConfig(String key, long defaultValue) throws RemoteException;

    double getDoubleConfig(String key, double defaultValue) throws RemoteException;

    /**
     * A local binder: the app runs in one process, so asInterface hands back the service itself.
     */
    abstract class RemoteConfigStub extends Binder implements INeptuneRemoteConfig {
        /**
         * attachInterface and queryLocalInterface must use the same string, or asInterface returns
         * null.
         */
        private static final String DESCRIPTOR = "org.welmero.INeptuneRemoteConfig";

        public RemoteConfigStub() {
            // Attaching itself under the descriptor is what lets queryLocalInterface find this
            // object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a binder from another process, which this service does not serve.
         */
        public static INeptuneRemoteConfig asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // Also null when the object under this descriptor is not an INeptuneRemoteConfig.
            return iin instanceof INeptuneRemoteConfig ? (INeptuneRemoteConfig) iin : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub serves as its own binder.
            return this;
        }
    }
}
