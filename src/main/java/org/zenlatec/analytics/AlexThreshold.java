/*
 * Defines tunable SDK thresholds, each an enum constant that holds a default, an allowed range and
 * a unit in milliseconds. Counts and percentages use unit 1, time thresholds multiply the stored
 * value by their unit, and constants built from a boolean store 1 or 0. A value can be changed by
 * ordinal index through setValueByIndex or on the constant itself, and out-of-range or unchanged
 * values are ignored. Constants with a preference key are saved to the alex_th shared preferences
 * on each accepted change and read back by init.
 */
package org.zenlatec.analytics;

import alex.core.AlexCore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The index methods select a constant by its ordinal, so inserting or reordering constants changes
 * which threshold each index selects.
 */
public enum AlexThreshold {
    MAX_RECORD_COUNT_FOR_UPLOADING_AT_NORMAL_USE(30, 15L, 100L),
    /**
     * Stored in minutes: the default 60 is returned by getValue as 60 × 60000 = 3600000 ms, and
     * accepted values run from 30 to 120.
     */
    MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_SUCCESS_AT_NORMAL_USE(60, 30L, 120L, TimeUnit.MINUTES.toMillis(1L)),
    MAX_INTERVAL_MILLISECOND_FOR_UPLOADING_FAILURE_AT_NORMAL_USE(1, 1L, 10L, TimeUnit.MINUTES.toMillis(1L)),
    MAX_MILLISECOND_FOR_CLEARING_OVERDUE_EVENT(8, 3L, 8L, TimeUnit.DAYS.toMillis(1L)),
    MAX_INTERVAL_MILLISECOND_FOR_JUST_INSTALL(30, 15L, 60L, TimeUnit.MINUTES.toMillis(1L)),
    /**
     * Stored in seconds, so the default 300 reads back as 300000 ms.
     */
    MAX_INTERVAL_MILLISECOND_FOR_ALL_ACTIVITY_STOPPED(300, 60L, 3600L, TimeUnit.SECONDS.toMillis(1L)),
    /**
     * Only this constant and the next one carry a preference key, so only these two are restored
     * by init and saved when they change.
     */
    MAX_EVENT_COUNT_FOR_UPLOAD(70, 30L, 200L, "m_e_c_f_u"),
    APPROACH_NEXT_DAY_UPLOAD_STRATEGY_PERCENT(100, 10L, 100L, "a_n_d_u_s_p"),
    ENABLE_DEBUG_LOGGER(0, 0L, 1L),
    ENABLE_NEW_INSTALL_STRATEGY(true),
    ENABLE_ALEX(true),
    ENABLE_ALEX_VALIDATE(false),
    ENABLE_ACTIVITY_TRACKER_WHITE_LIST(true),
    ENABLE_PROCESS_START_INNER_DOT(false),
    ENABLE_SCREEN_ON_INNER_DOT(false),
    ENABLE_TRACK_APP_USE_TIME(true),
    ENABLE_TRACK_APP_LIVE_TIME(true),
    ENABLE_ALEX_MONITOR(true),
    ENABLE_UPLOAD_EXTENDED_BASIC_PARAMETERS(true),
    ENABLE_UPLOAD_INNER_EVENT(true),
    ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS(false);

    private long unitMillis;

    private final int defaultValue;

    private long minValue;

    private long maxValue;

    private boolean booleanType;

    private String prefKey;

    private volatile int currentValue;

    /**
     * booleanType is set after the delegating call because the delegated constructor leaves it
     * false. The range 0 to 1 limits the stored value to 0 or 1.
     */
    AlexThreshold(boolean enabled) {
        this(enabled ? 1 : 0, 0L, 1L);
        this.booleanType = true;
    }

    AlexThreshold(int defaultValue, long minValue, long maxValue) {
        this(defaultValue, minValue, maxValue, 1L, null);
    }

    AlexThreshold(int defaultValue, long minValue, long maxValue, String prefKey) {
        this(defaultValue, minValue, maxValue, 1L, prefKey);
    }

    AlexThreshold(int defaultValue, long minValue, long maxValue, long unitMillis) {
        this(defaultValue, minValue, maxValue, unitMillis, null);
    }

    AlexThreshold(int defaultValue, long minValue, long maxValue, long unitMillis, String prefKey) {
        this.unitMillis = unitMillis;
        this.prefKey = prefKey;
        // Throwing here makes the whole enum class fail to initialize, so every declared default
        // must lie within its own range.
        if (defaultValue < minValue || defaultValue > maxValue) {
            throw new IllegalArgumentException("default value must >= minValue, and <= maxValue, current default value is " + defaultValue + ", minValue is " + minValue + ", maxValue is " + maxValue);
        }
        this.currentValue = defaultValue;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Requires AlexCore.getContext() to return a context. A missing stored key falls back to the
     * default. updateValue then drops a value that equals the current one or is out of range,
     * without writing anything.
     */
    public static void init() {
        Map<String, AlexThreshold> keyMap = new HashMap<>();
        AlexThreshold[] thresholds = AlexThreshold.values();
        int count = thresholds.length;

        for (int i = 0; i < count; ++i) {
            AlexThreshold valueEnum = thresholds[i];
            String prefKey = valueEnum.prefKey;
            if (!TextUtils.isEmpty(prefKey)) {
                keyMap.put(prefKey, valueEnum);
            }
        }

        if (keyMap.size() > 0) {
            SharedPreferences preferences = AlexCore.getContext().getSharedPreferences("alex_th", Context.MODE_PRIVATE);
            Iterator<Map.Entry<String, AlexThreshold>> entryIterator = keyMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, AlexThreshold> entry = entryIterator.next();
                String key = entry.getKey();
                AlexThreshold valueEnum = entry.getValue();
                int value = preferences.getInt(key, valueEnum.defaultValue);
                valueEnum.updateValue(value);
            }
        }
    }

    /**
     * Unknown indexes are ignored here. For such indexes, getLongValue returns 0 and
     * getBooleanValue returns false.
     */
    static void setValueByIndex(int index, int value) {
        AlexThreshold valueEnum = findByIndex(index);
        if (valueEnum != null) {
            valueEnum.updateValue(value);
        }
    }

    private static AlexThreshold findByIndex(int index) {
        AlexThreshold[] values = AlexThreshold.values();
        if (index >= 0 && index < values.length) {
            return values[index];
        } else {
            return null;
        }
    }

    public static long getLongValue(int index) {
        AlexThreshold value = findByIndex(index);
        return value != null ? value.getValue() : 0L;
    }

    public static boolean getBooleanValue(int index) {
        AlexThreshold value = findByIndex(index);
        return value != null ? value.isEnable() : false;
    }

    void updateValue(int value) {
        // Out-of-range values are rejected silently. Skipping unchanged values also avoids
        // rewriting the preference. apply() saves the change in the background.
        if (value >= this.minValue && value <= this.maxValue && value != this.currentValue) {
            this.currentValue = value;
            if (!TextUtils.isEmpty(this.prefKey)) {
                AlexCore.getContext().getSharedPreferences("alex_th", Context.MODE_PRIVATE).edit().putInt(this.prefKey, value).apply();
            }
            return;
        }

    }

    public long getValue() {
        if (booleanType) {
        }

        // The int value is widened to long before the multiply, so the result is computed in long.
        // For example, eight days is 8 × 86400000 = 691200000 ms.
        return this.currentValue * this.unitMillis;
    }

    public boolean isEnable() {
        if (!booleanType) {
        }

        // Only exactly 1 counts as enabled, so a numeric threshold reads as enabled only while its
        // value is 1.
        return this.currentValue == 1;
    }

    public boolean isBooleanType() {
        return this.booleanType;
    }

    /**
     * Has no effect on numeric thresholds.
     */
    public void setConfigValue(boolean value) {
        if (this.booleanType) {
            this.updateValue(value ? 1 : 0);
        }
    }
}
