/*
 * Overrides the base callbacks with empty bodies, except that b fetches the BaseApplication
 * instance when a list arrives with a null context, and a() returns 500.
 */
package com.renvofen.cam.guru;

import android.content.Context;

import com.renvofen.cam.base.BaseApplication;

import java.util.List;

public class GuruCallbacks extends org.guru.openapi.a_2 {
    @Override
    protected void a(Context context, List<Object> list) {
    }

    @Override
    protected void a(Context context, int code) {
    }

    @Override
    protected void b(Context context, List<String[]> list) {
        if(list != null && context == null) {
            BaseApplication.getInstance();
        }
    }

    @Override
    protected int a() {
        return 500;
    }
}
