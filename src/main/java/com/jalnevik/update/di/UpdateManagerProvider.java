/*
 * Provider type with no methods of its own, plus a nested supplier that produces one.
 */
package com.jalnevik.update.di;

public interface UpdateManagerProvider {

    interface ManagerSupplier {
        UpdateManagerProvider getManager();
    }

}
