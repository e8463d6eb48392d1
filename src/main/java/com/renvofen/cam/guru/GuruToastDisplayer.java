/*
 * Shows each message passed to a as a short Toast on the given context, without cancelling earlier
 * ones.
 */
package com.renvofen.cam.guru;

import android.content.Context;
import android.widget.Toast;

public class GuruToastDisplayer extends org.guru.openapi.b_2 {

    @Override
    public void a(Context context, String msg) {
        Toast.makeText(
                context,
                msg,
                Toast.LENGTH_SHORT).show();
    }

}
