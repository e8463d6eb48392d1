/*
 * Adds nothing to Dialog beyond a constructor taking a context.
 */
package com.renvofen.cam.utils;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
