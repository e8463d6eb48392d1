package org.welmero.analytics;

import android.os.Bundle;

/**
 * Handed in by the SDK's caller through its config; takes the SDK's events.
 */
public interface RemoteConfigProvider {

    /**
     * Receives every event the SDK reports through NeptuneConfig; the app supplies the
     * implementation.
     */
    void logEvent(int event, String tag, Bundle extra);
}
