package org.welmero.extention;

import org.welmero.analytics.RemoteConfigProvider;

/**
 * What the app hands to PlanetNeptune at start.
 */
public class NeptuneConfig {

    private final boolean sdkUpdateEnabled;
    private final RemoteConfigProvider remoteConfigProvider;

    /**
     * Both fields are final. To change either, build a new config and pass it to
     * PlanetNeptune.init again.
     */
    public NeptuneConfig(boolean sdkUpdateEnabled, RemoteConfigProvider remoteConfigProvider) {
        this.sdkUpdateEnabled = sdkUpdateEnabled;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public boolean isSdkUpdateEnabled() {
        return sdkUpdateEnabled;
    }

    /**
     * Takes the SDK's events; null sends none.
     */
    public RemoteConfigProvider getRemoteConfigProvider() {
        return remoteConfigProvider;
    }
}
