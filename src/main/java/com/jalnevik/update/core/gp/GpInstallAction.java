package com.jalnevik.update.core.gp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnevik.update.data.ApkUpdateInfo;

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
        intent.setPackage(GpAvailability.GP_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
