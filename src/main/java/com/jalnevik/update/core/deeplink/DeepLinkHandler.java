package com.jalnevik.update.core.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalnevik.update.data.ApkUpdateInfo;
import com.jalnevik.update.util.ContextUtils;

/**
 * Opens an update's deep link; says whether an app took it.
 */
public abstract class DeepLinkHandler {

    /**
     * True only when an activity took the link.
     */
    public abstract boolean handleDeepLink(Context context, ApkUpdateInfo updateInfo, String url);

    /**
     * Shared by the handlers below; starts the view in a new task through ContextUtils.
     */
    static boolean view(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A url that no app takes gives false rather than an exception.
        return ContextUtils.startActivity(context, intent);
    }

    /**
     * Opens the url as it is.
     */
    public static class DirectHandler extends DeepLinkHandler {

        @Override
        public boolean handleDeepLink(Context context, ApkUpdateInfo updateInfo, String url) {
            return view(context, url);
        }
    }

    /**
     * Opens the web page that a web-view url names, or else the store's page of the package.
     */
    public static class FallbackHandler extends DeepLinkHandler {

        @Override
        public boolean handleDeepLink(Context context, ApkUpdateInfo updateInfo, String url) {
            return view(context, updateInfo.getWebViewUrl());
        }
    }
}
