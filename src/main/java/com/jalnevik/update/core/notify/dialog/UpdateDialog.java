package com.jalnevik.update.core.notify.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * An update or install dialog that the app's config builds in place of the SDK's.
 */
public abstract class UpdateDialog extends Dialog {

    /**
     * Takes the default dialog theme, as no theme id is passed.
     */
    public UpdateDialog(Context context) {
        super(context);
    }
}
