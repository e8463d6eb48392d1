/*
 * Stand-in for org.guru.openapi.a_2, the Guru SDK's callback type (outside code that no registry
 * serves): the hooks that the app's callback class overrides.
 */
package org.guru.openapi;

import android.content.Context;

import java.util.List;

public abstract class a_2 {

    protected abstract void a(Context context, List<Object> list);

    protected abstract void a(Context context, int code);

    protected abstract void b(Context context, List<String[]> list);

    protected abstract int a();
}
