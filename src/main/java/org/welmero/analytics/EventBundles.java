/*
 * Builds the Bundle payloads for analytics events: the start and end of an operation keyed by
 * "type", the start and end of a download keyed by a download id, and install details.
 * Identifiers, result codes and version codes are put as strings, while durations and counts keep
 * numeric types, so readers must use the matching getter.
 */
package org.welmero.analytics;

import android.os.Bundle;

public class EventBundles {

    /**
     * Pairs with createEndBundle through the same "type" value.
     */
    public static Bundle createStartBundle(String from) {
        Bundle b = new Bundle();

        b.putString("action", "start");
        b.putString("type", from);

        return b;
    }

    /**
     * canUpdate becomes "can_updated" as 1 or 0.
     */
    public static Bundle createEndBundle(String from, int resultCode, long take, int apkCount, boolean canUpdate, int fileCount) {
        Bundle b = new Bundle();

        b.putString("action", "end");
        b.putString("type", from);
        // result_code goes in as text, so -1 becomes "-1", unlike the int counts below.
        b.putString("result_code", String.valueOf(resultCode));
        b.putLong("take", take);
        b.putInt("apk_count", apkCount);
        b.putInt("file_count", fileCount);
        b.putInt("can_updated", canUpdate ? 1 : 0);
        return b;
    }

    public static Bundle createDownloadStartBundle(long dlid, String from, String trigger, String url, int version, String packageName, String refUrl) {
        Bundle b = new Bundle();

        b.putString("action", "start");
        b.putString("type", from);
        b.putString("from_source", trigger);
        // The long download id is stored as its decimal string, the same form
        // createDownloadEndBundle uses, so start and end events carry an identical "id".
        b.putString("id", String.valueOf(dlid));
        b.putString("ref_url", refUrl);
        b.putString("download_location", url);
        b.putString("version_code", String.valueOf(version));
        b.putString("package_name", packageName);

        return b;
    }

    public static Bundle createDownloadEndBundle(long dlid, String from, String trigger, String refUrl, int resultCode) {
        Bundle b = new Bundle();

        b.putString("action", "end");
        b.putString("type", from);
        b.putString("from_source", trigger);
        b.putString("id", String.valueOf(dlid));
        b.putString("ref_url", refUrl);
        b.putString("result_code", String.valueOf(resultCode));

        return b;
    }

    public static Bundle createInstallBundle(String installSource, String channel, String packageName, int versionCode) {
        Bundle b = new Bundle();

        b.putString("install_source", installSource);
        b.putString("apk_channel", channel);
        b.putString("package_name", packageName);
        b.putString("version_code", String.valueOf(versionCode));

        return b;
    }
}
