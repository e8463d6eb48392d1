package org.zenlatec.analytics.biz.event.logger;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.biz.event.EventBase;

/**
 * The event sender callers get from {@link Alex#getInstance()}, one per identifier.
 */
public class EventLogger extends EventBase {

    /**
     * Guarded by the synchronized getInstance; touch it only there.
     */
    private static final Map<String, EventLogger> instances = new HashMap<String, EventLogger>();

    private EventLogger(String name) {
        // Every logger flushes automatically, and the two flags are the same for every identifier.
        super(name, Alex.FlushBehavior.AUTO.ordinal(), false, true);
    }

    public static EventLogger getInstance() {
        return getInstance("default");
    }

    public static synchronized EventLogger getInstance(String identifier) {
        // One logger per identifier, e.g. getInstance() always returns the "default" one.
        EventLogger logger = instances.get(identifier);
        if (logger == null) {
            logger = new EventLogger(identifier);
            instances.put(identifier, logger);
        }
        return logger;
    }

    /**
     * Validates and stores the event off the caller's thread; params must not change afterwards.
     */
    public void logEvent(int eventCode, Bundle params) {
        sendEvent(eventCode, params, 0);
    }
}
