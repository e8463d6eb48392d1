package org.welmero.extention;

import android.content.Context;

/**
 * The SDK's entry. The app hands in its context and config at start.
 */
public final class PlanetNeptune {

    private static final String SP_CLOUD_ACTIVATION = "pref_cloud_activation";

    private static final PlanetNeptune instance = new PlanetNeptune();

    private static Context context;

    private NeptuneConfig config;

    private PlanetNeptune() {
    }

    public static void init(Context context, NeptuneConfig config) {
        // Keeps the application context so that a passed activity is not held by this static
        // field.
        PlanetNeptune.context = context.getApplicationContext();
        // A later init replaces both the context and the config. getContext and getConfig return
        // null before the first init.
        instance.config = config;
    }

    public static PlanetNeptune getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public NeptuneConfig getConfig() {
        return config;
    }

    /**
     * Kept across restarts: the device counts as activated once a cloud "activation" broadcast
     * has reached the SDK.
     */
    void recordActivation(Context context) {
        SpUtils.setBoolean(context, SP_CLOUD_ACTIVATION, true);
    }

    /**
     * Status 0 once activated, 1 before. The same answer for every scene.
     */
    public ActivationInfo getActivationInfo(String scene) {
        // Uses the context stored by init, so init must run first.
        return new ActivationInfo(SpUtils.getBoolean(context, SP_CLOUD_ACTIVATION, false) ? 0 : 1);
    }

    /**
     * Called on each main start once the device is activated; no part of the SDK waits for it.
     */
    public void onActivated() {
    }

    public static class ActivationInfo {

        public final int status;

        ActivationInfo(int status) {
            this.status = status;
        }
    }
}
