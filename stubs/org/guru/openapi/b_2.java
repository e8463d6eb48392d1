/*
 * Stand-in for org.guru.openapi.b_2, the Guru SDK's toast type (outside code that no registry
 * serves): the app's class shows the SDK's messages.
 */
package org.guru.openapi;

import android.content.Context;

public abstract class b_2 {

    public abstract void a(Context context, String msg);
}
