package org.bridevo.coreservice;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands out in-process binder services by name. Each part registers a resolver for its own
 * names; a client asks for a name and gets the binder wrapped by its factory.
 */
public final class CoreServiceHub {

    public interface BinderResolver {
        /**
         * Returns the binder for the name, or null when this resolver does not serve it.
         */
        IBinder resolve(Context context, String name);
    }

    public interface BinderFactory {
        IInterface create(IBinder binder);
    }

    /**
     * Copy-on-write: getService can iterate without a lock while another thread registers.
     */
    private static final CopyOnWriteArrayList<BinderResolver> resolvers = new CopyOnWriteArrayList<BinderResolver>();

    private CoreServiceHub() {
    }

    public static void registerResolver(BinderResolver resolver) {
        // The same resolver registered twice is kept once.
        resolvers.addIfAbsent(resolver);
    }

    /**
     * The first registered resolver that answers the name wins; null when none does.
     */
    public static IInterface getService(Context context, String name, BinderFactory factory) {
        for (BinderResolver resolver : resolvers) {
            IBinder binder = resolver.resolve(context, name);
            if (binder != null) {
                // Registration order decides which resolver wins; the factory runs only for a
                // found binder.
                return factory.create(binder);
            }
        }
        return null;
    }
}
