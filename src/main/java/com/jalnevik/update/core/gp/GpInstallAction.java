/*
 * Opens the update's market url in Google Play only and returns whether Play accepted it.
 */
package com.jalnevik.update.core.gp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.ContextUtils;

/**
 * Opens the update's page in Google Play.
 */
public class GpInstallAction {

    private final ApkUpdateInfo updateInfo;

    public GpInstallAction(ApkUpdateInfo updateInfo, String source) {
        this.updateInfo = updateInfo;
    }

    public boolean execute(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getMarketUrl()));
        // Because the intent is pinned to the Play package, startActivity returns false when Play
        // is absent instead of opening another app.
        intent.setPackage(GpAvailability.GP_PACKAGE);
        return ContextUtils.startActivity(context, intent);
    }
}
