package com.jalnevik.update.core.official;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.ContextUtils;

/**
 * Opens the app's page, by the app's id, in whichever store the device has (no store pinned).
 */
public class OfficialInstallAction {

    private final String appId;

    public OfficialInstallAction(String appId, ApkUpdateInfo updateInfo, String source) {
        this.appId = appId;
    }

    public boolean execute(Context context) {
        // The market scheme can be handled by any installed store app; execute gives false when
        // none is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        return ContextUtils.startActivity(context, intent);
    }
}
