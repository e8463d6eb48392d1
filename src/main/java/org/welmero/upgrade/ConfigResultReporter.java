package org.welmero.upgrade;

import android.content.Context;
import android.os.Bundle;

import org.welmero.analytics.AnalyticsSender;
import org.welmero.bean.SdkConfigBean;

/**
 * Reports that a recorded update config came to nothing on this device (no newer version, or an
 * APK signed by another key).
 */
public class ConfigResultReporter {

    private static final ConfigResultReporter instance = new ConfigResultReporter();

    /**
     * The context is unused; every caller gets the same instance.
     */
    public static ConfigResultReporter getInstance(Context context) {
        return instance;
    }

    public static Record createRecord(SdkConfigBean.ConfigDetailBean bean) {
        // Copies only id and versionCode. id is -1 for a record that came from no config.
        return new Record(bean.id, bean.versionCode);
    }

    public void report(Record record) {
        Bundle b = new Bundle();
        b.putString("action", "config_result");
        // Both values are sent as strings, e.g. id -1 becomes "-1".
        b.putString("id", String.valueOf(record.id));
        b.putString("version_code", String.valueOf(record.versionCode));
        AnalyticsSender.sendEvent(67304565, b);
    }

    public static class Record {

        final long id;
        final int versionCode;

        Record(long id, int versionCode) {
            this.id = id;
            this.versionCode = versionCode;
        }
    }
}
