package org.zenlatec.analytics;

import alex.core.AlexCore;
import alex.validate.EventValidator;
import alex.validate.ParamChecker;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * Alex analytics SDK client API.
 */
public class Alex {
    /**
     * Initializes the SDK.
     *
     * @param ctx {@link Application}
     */
    public static void init(Application ctx) {
        AlexCore.init(ctx);
    }

    /**
     * Initializes the SDK with a callback class.
     *
     * @param ctx           {@link Application}
     * @param callbackClass callback class handed to the SDK core
     */
    public static void initWithCallback(Application ctx, Class<? extends AlexCallback> callbackClass) {
        AlexCore.initWithCallback(ctx, callbackClass);
    }

    /**
     * Registers a filter that adds extra parameters to events.
     *
     * @param bf the filter to register
     */
    public static void registerCallback(Alex.BundleFilter bf) {
        AlexCore.registerCallback(bf);
    }

    /**
     * Get the default instance of the Alex SDK API
     *
     * @return {@link org.zenlatec.analytics.biz.event.logger.EventLogger}
     */
    public static org.zenlatec.analytics.biz.event.logger.EventLogger getInstance() {
        return org.zenlatec.analytics.biz.event.logger.EventLogger.getInstance();
    }

    /**
     * Get the Alex SDK according to the input identifier
     *
     * @param identifier
     * @return {@link org.zenlatec.analytics.biz.event.logger.EventLogger}
     */
    public static org.zenlatec.analytics.biz.event.logger.EventLogger getInstance(@NonNull String identifier) {
        return org.zenlatec.analytics.biz.event.logger.EventLogger.getInstance(identifier);
    }

    /**
     * Sets the value of a threshold; true is passed as 1, false as 0.
     *
     * @param threshold the threshold to set
     * @param value     the switch value
     */
    public static void setThreshold(AlexThreshold threshold, boolean value) {
        if (!threshold.isBooleanType()) {
        }
        // Boolean switches are stored as 1 for true and 0 for false, the same encoding isEnable
        // reads back.
        AlexCore.setThreshold(threshold, value ? 1 : 0);
    }

    /**
     * Filter that adds the parameters collected by {@link #collectParams(Bundle)} to an event.
     */
    public abstract static class BundleFilter extends IBundleFilter.BinderStub {

        /**
         * Final so that subclasses can only supply parameters through collectParams, not change
         * how they are merged into the event.
         */
        @Override
        public final void filterBundle(Bundle event) throws RemoteException {
            // Extra parameters are gathered into a fresh bundle on every call, so collectParams
            // never sees or edits the event itself.
            Bundle extraParams = new Bundle();
            this.collectParams(extraParams);
            Iterator<String> keyIterator = extraParams.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object obj = extraParams.get(key);
                // A list value is written to the event as one JSON array string, e.g. ["a","b"],
                // rather than as a list.
                if (obj instanceof List) {
                    // list values are stored as a JSON array string
                    List<String> listValues = extraParams.getStringArrayList(key);
                    JSONArray keyJsonArray = new JSONArray();
                    if (listValues != null) {
                        int i = 0;
                        for (int n = listValues.size(); i < n; ++i) {
                            String value = listValues.get(i);
                            // Each element is checked on its own, so rejected elements are dropped
                            // while the rest of the array is still sent.
                            if (ParamChecker.checkValue(i, value, listValues)) {
                                keyJsonArray.put(value);
                            }
                        }
                        event.putString(key, keyJsonArray.toString());
                    }
                } else if (EventValidator.checkParam(key, obj, event, false)) {
                    event.putString(key, String.valueOf(obj));
                }
            }

        }

        /**
         * Collects the extra parameters to add to an event.
         *
         * @param params bundle to fill
         */
        public abstract void collectParams(Bundle params);
    }

    /**
     * EventBase stores the ordinal of this enum, so reordering these constants changes the value
     * sent with each event.
     */
    public enum FlushBehavior {
        AUTO,
        EXPLICIT_ONLY
    }
}
