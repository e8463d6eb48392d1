/*
 * Hands the base configuration the application context rather than the caller's own, together with
 * ".gcache" and 1; a() simply returns the base result.
 */
package com.renvofen.cam.guru;

import android.content.Context;

public class GuruCacheConfig extends org.guru.a.b.a.b_2.a_2 {
    public GuruCacheConfig(Context context) {
        super(context.getApplicationContext(), null, ".gcache", 1);
    }

    @Override
    public org.guru.a.b.a.b_2 a() {
        return super.a();
    }
}
