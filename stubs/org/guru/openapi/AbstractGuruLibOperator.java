/*
 * Stand-in for the Guru SDK's operator base (outside code that no registry serves): it builds the
 * cache configuration, and the SDK runs its hooks and asks it for the cloud URL.
 */
package org.guru.openapi;

import android.content.Context;

public abstract class AbstractGuruLibOperator {

    protected final org.guru.a.b.a.b_2 cacheConfig;

    public AbstractGuruLibOperator(Context context, c_2 session, org.guru.a.b.a.b_2.a_2 cacheConfig) {
        this.cacheConfig = cacheConfig.a();
    }

    protected abstract void a();

    protected void b() {
    }

    protected abstract void c();

    /** The cloud URL. */
    public abstract String d();

    protected void e() {
    }
}
