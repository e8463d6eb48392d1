/*
 * Each public method switches to the application context and runs its work through
 * ThreadUtils.callSafely. A toast is shown only when the matching intercept hook on the
 * UpdateManager config returns false, which lets the host app suppress or replace it. The install
 * toast uses a custom view from InstallToast. The others are plain-text long toasts built by
 * showMessageToast.
 */
package com.jalnevik.update.core.notify.toast;

import android.content.Context;
import android.widget.Toast;

import com.jalnevik.update.R;
import com.jalnevik.update.core.UpdateManager;
import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.AppInfoUtils;
import com.jalnevik.update.util.ThreadUtils;

import java.util.concurrent.Callable;

public class ToastHelper {

    /**
     * Package-private helper shared by the plain-text toasts; every message stays on screen for
     * Toast.LENGTH_LONG.
     */
    static void showMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showInstallToast(Context context, final ApkUpdateInfo info) {
        // The callable captures only the application context, never the caller's context, which
        // may be an Activity.
        final Context appContext = context.getApplicationContext();
        ThreadUtils.callSafely(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A true return from the hook means the host handled it, so no toast is built.
                if (!UpdateManager.getInstance().getConfig().interceptInstallToast(appContext, info)) {
                    ToastFactory toastFactory = new InstallToast();
                    toastFactory.showToast(appContext, info);
                }
                return null;
            }
        });
    }

    public static void showSilentInstallToast(Context context, final ApkUpdateInfo info) {
        final Context appContext = context.getApplicationContext();
        ThreadUtils.callSafely(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!UpdateManager.getInstance().getConfig().interceptSilentInstallToast(appContext, info)) {
                    // The label that info carries wins; without one, the installed app's label is
                    // used.
                    CharSequence label = AppInfoUtils.getAppLabel(appContext, info.packageName, info);
                    String toast = appContext.getString(R.string.app_update_silent_install_toast, label);
                    showMessageToast(appContext, toast);
                }
                return null;
            }
        });
    }

    public static void showDownloadToast(Context context, final ApkUpdateInfo info) {
        final Context appContext = context.getApplicationContext();
        ThreadUtils.callSafely(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!UpdateManager.getInstance().getConfig().interceptDownloadToast(appContext, info)) {
                    // Info is not used for the message itself; it is only handed to the intercept
                    // hook.
                    String toast = appContext.getString(R.string.app_update_start_download_toast);
                    showMessageToast(appContext, toast);
                }
                return null;
            }
        });
    }

    public static void showNoUpdateToast(Context context, final ApkUpdateInfo info) {
        final Context appContext = context.getApplicationContext();
        ThreadUtils.callSafely(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!UpdateManager.getInstance().getConfig().interceptNoUpdateToast(appContext, info)) {
                    // Like the download toast, this fixed string ignores info apart from passing
                    // it to the hook.
                    String toast = appContext.getString(R.string.app_update_manual_check_no_update_toast);
                    showMessageToast(appContext, toast);
                }
                return null;
            }
        });
    }

}
