package com.galrifen.social.pick.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the share targets from the package manager.
 */
public class AppRepository {

    /**
     * The activities that take an ACTION_SEND of any type, in the package manager's order.
     */
    public static List<ShareApp> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");

        List<ShareApp> apps = new ArrayList<>();
        // Flags 0 return every match, not only those in the default category; no match gives an
        // empty list.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ActivityInfo activity = info.activityInfo;
            // Icon and label load here, on the calling thread, for every target.
            apps.add(new ShareApp(activity.packageName, activity.name, info.loadIcon(pm),
                    String.valueOf(info.loadLabel(pm))));
        }
        return apps;
    }

}
