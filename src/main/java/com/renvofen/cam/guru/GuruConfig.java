/*
 * Builds the base builder from the context and its package name, then a() applies fixed settings,
 * registers GuruCallbacks and GuruToastDisplayer as classes, and returns the built result.
 */
package com.renvofen.cam.guru;

import android.content.Context;

public class GuruConfig extends org.guru.a_2.a_3 {
    public GuruConfig(Context context) {
        super(context, context.getPackageName(), "1.0.0.1051", (short)570, false);
    }

    @Override
    public org.guru.a_2 a() {
        super.a(".gcache");
        super.a(true);
        super.b(false);
        super.a(GuruCallbacks.class);
        super.b(GuruToastDisplayer.class);
        super.a(-1L);
        return super.a();
    }
}
