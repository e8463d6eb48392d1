package org.welmero.record;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.bridevo.sharedpref.SharedPref;
import org.welmero.bean.SdkConfigBean;

/**
 * The updates that the upgrade flow recorded: one JSON record (the bean's fields by name) per
 * package name, in the "install_record" preferences.
 */
public class InstallRecordStore {

    private static final String PREF_NAME = "install_record";

    /**
     * Shared by all calls. ObjectMapper is thread-safe once configured, and this one is never
     * reconfigured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Null when the package has no readable record.
     */
    public static SdkConfigBean.ConfigDetailBean getConfigDetail(Context context, String packageName) {
        String json = SharedPref.getString(context, PREF_NAME, packageName, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, SdkConfigBean.ConfigDetailBean.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFilePath(SdkConfigBean.ConfigDetailBean bean) {
        // A null bean throws NullPointerException; callers pass getConfigDetail's result
        // unchecked.
        return bean.filePath;
    }

    /**
     * The record's key, the package name; null without a record.
     */
    public static String getPrimaryKey(Context context, String packageName) {
        // Also returns null when the stored JSON cannot be parsed, not only when nothing is
        // stored.
        return getConfigDetail(context, packageName) == null ? null : packageName;
    }

    /**
     * Integer.MIN_VALUE without a record.
     */
    public static int getVersionCode(Context context, String packageName) {
        SdkConfigBean.ConfigDetailBean bean = getConfigDetail(context, packageName);
        return bean == null ? Integer.MIN_VALUE : bean.versionCode;
    }

    public static long getRecordTime(Context context, String packageName) {
        SdkConfigBean.ConfigDetailBean bean = getConfigDetail(context, packageName);
        // Returns 0 when the record is absent or unreadable. A record without recordTime also
        // reads as 0.
        return bean == null ? 0L : bean.recordTime;
    }

    public static void removeRecord(Context context, String packageName) {
        SharedPref.remove(context, PREF_NAME, packageName);
    }
}
