/*
 * Stand-in for org.guru.a_2, the Guru SDK's built configuration (outside code that no registry
 * serves): the callback and toast classes that its nested builder a_3 collects.
 */
package org.guru;

import android.content.Context;

public class a_2 {

    public final Class<? extends org.guru.openapi.a_2> callbackClass;
    public final Class<? extends org.guru.openapi.b_2> toastClass;

    private a_2(a_3 builder) {
        callbackClass = builder.callbackClass;
        toastClass = builder.toastClass;
    }

    public static class a_3 {
        private Class<? extends org.guru.openapi.a_2> callbackClass;
        private Class<? extends org.guru.openapi.b_2> toastClass;

        public a_3(Context context, String packageName, String version, short channel, boolean debug) {
        }

        public a_3 a(String cacheName) {
            return this;
        }

        public a_3 a(boolean enabled) {
            return this;
        }

        public a_3 b(boolean enabled) {
            return this;
        }

        public a_3 a(long interval) {
            return this;
        }

        public a_3 a(Class<? extends org.guru.openapi.a_2> callbackClass) {
            this.callbackClass = callbackClass;
            return this;
        }

        public a_3 b(Class<? extends org.guru.openapi.b_2> toastClass) {
            this.toastClass = toastClass;
            return this;
        }

        public org.guru.a_2 a() {
            return new org.guru.a_2(this);
        }
    }
}
