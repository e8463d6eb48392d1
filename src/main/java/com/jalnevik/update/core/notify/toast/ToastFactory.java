package com.jalnevik.update.core.notify.toast;

import android.content.Context;
import android.widget.Toast;

import com.jalnevik.update.data.ApkUpdateInfo;

/**
 * Builds one kind of update toast and shows it.
 */
public abstract class ToastFactory {

    protected abstract Toast createToast(Context context, ApkUpdateInfo info);

    public void showToast(Context context, ApkUpdateInfo info) {
        // Shows at once; createToast must not return null, as show is called on its result.
        createToast(context, info).show();
    }
}
