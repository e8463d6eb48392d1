/*
 * Stand-in for org.uma.a_2, the Guru SDK's context holder (outside code that no registry serves):
 * the SDK's start sets the application context, and a() hands it out.
 */
package org.uma;

import android.content.Context;

public class a_2 {

    private static Context context;

    public static Context a() {
        return context;
    }

    public static void a(Context appContext) {
        context = appContext;
    }
}
