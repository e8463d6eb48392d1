/*
 * Small dependency container. A Builder takes a ManagerSupplier, build wraps the builder, and
 * getProvider asks that supplier for the provider on each call.
 */
package com.jalnevik.update.di;

public class UpdateComponent {

    private Builder builder;

    private UpdateComponent(Builder builder) {
        // Only a null builder is rejected here; the builder itself accepts a null supplier.
        if (builder == null) {
            throw new IllegalArgumentException("builder is null");
        }
        this.builder = builder;
    }

    public UpdateManagerProvider getProvider() {
        return builder.supplier.getManager();
    }

    public static final class ManagerSupplierImpl implements UpdateManagerProvider.ManagerSupplier {

        @Override
        public UpdateManagerProvider getManager() {
            // Always returns the DefaultUpdateManager singleton, so repeated getProvider calls
            // give the same object.
            return getInstance();
        }

        public DefaultUpdateManager getInstance() {
            return DefaultUpdateManager.getInstance();
        }
    }

    public static class Builder {
        private UpdateManagerProvider.ManagerSupplier supplier;

        public Builder(UpdateManagerProvider.ManagerSupplier supplier) {
            this.supplier = supplier;
        }

        public UpdateComponent build() {
            return new UpdateComponent(this);
        }
    }
}
