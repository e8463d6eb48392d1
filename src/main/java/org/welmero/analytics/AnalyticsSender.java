/*
 * Logs an analytics event with its extras through the configured remote config provider under the
 * tag "neptune", or drops it when none is configured.
 */
package org.welmero.analytics;

import android.os.Bundle;

import org.welmero.extention.PlanetNeptune;

public final class AnalyticsSender {

    public static void sendEvent(int event, Bundle extra) {
        RemoteConfigProvider provider = PlanetNeptune.getInstance().getConfig().getRemoteConfigProvider();
        if (provider != null) {
            provider.logEvent(event, "neptune", extra);
        }
    }
}
