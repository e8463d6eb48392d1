package com.renvofen.cam.analytics;

import android.os.Bundle;

import org.zenlatec.analytics.Alex;

/**
 * Shared filter that leaves every bundle unchanged.
 */
public class NoOpBundleFilter extends Alex.a_2{
    public static final NoOpBundleFilter INSTANCE = new NoOpBundleFilter();
    private NoOpBundleFilter(){}

    /**
     * Intentionally empty, so the bundle passes through unmodified.
     */
    @Override
    public void a(Bundle bundle) {

    }
}
