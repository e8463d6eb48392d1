/*
 * Answers cross-process config reads over a binder by forwarding each call to the shared store
 * from ConfigFacade, so remote callers get the same lookup order and defaults as local code.
 */
package neptune.config;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import org.bridevo.coreservice.CoreServiceHub;
import org.welmero.INeptuneRemoteConfig;

/**
 * Exposes the config store as a binder service.
 */
public class RemoteConfigService extends INeptuneRemoteConfig.RemoteConfigStub {

    private static final CoreServiceHub.BinderResolver resolver = new CoreServiceHub.BinderResolver() {
        @Override
        public IBinder resolve(Context context, String serviceName) {
            // Only the exact name "NeptuneRemoteConfigImpl" yields a binder, built new on each
            // resolve; any other name returns null.
            return "NeptuneRemoteConfigImpl".equals(serviceName) ? new RemoteConfigService() : null;
        }
    };

    /**
     * Must run before the hub is asked for this service, since the resolver is what creates it.
     */
    public static void register() {
        CoreServiceHub.registerResolver(resolver);
    }

    private RemoteConfigService() {
    }

    @Override
    public String getStringConfig(String key, String defaultValue) throws RemoteException {
        return ConfigFacade.get().getString(key, defaultValue);
    }

    @Override
    public long getLongConfig(String key, long defaultValue) throws RemoteException {
        return ConfigFacade.get().getLong(key, defaultValue);
    }

    @Override
    public double getDoubleConfig(String key, double defaultValue) throws RemoteException {
        return ConfigFacade.get().getDouble(key, defaultValue);
    }
}
