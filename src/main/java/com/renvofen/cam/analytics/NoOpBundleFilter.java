/*
 * Supplies one shared filter whose collectParams adds nothing, so the given bundle is left
 * unchanged.
 */
package com.renvofen.cam.analytics;

import android.os.Bundle;

import org.zenlatec.analytics.Alex;

public class NoOpBundleFilter extends Alex.BundleFilter{
    public static final NoOpBundleFilter INSTANCE = new NoOpBundleFilter();
    private NoOpBundleFilter(){}

    @Override
    public void collectParams(Bundle bundle) {

    }
}
