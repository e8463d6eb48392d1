/*
 * Stand-in for the Guru SDK's start (outside code that no registry serves; it contacts no
 * server): builds the configuration, creates the registered callback and toast classes, and runs
 * the operator's hooks, asking it for the cloud URL.
 */
package org.guru.openapi;

import android.content.Context;

public final class Guru {

    public static org.guru.a_2 config;
    public static a_2 callbacks;
    public static b_2 toast;
    public static String cloudUrl;

    public static void init(Context context, org.guru.a_2.a_3 builder, AbstractGuruLibOperator operator) {
        org.uma.a_2.a(context.getApplicationContext());
        config = builder.a();
        try {
            callbacks = config.callbackClass.newInstance();
            toast = config.toastClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        operator.a();
        operator.b();
        cloudUrl = operator.d();
        operator.c();
        operator.e();
    }
}
