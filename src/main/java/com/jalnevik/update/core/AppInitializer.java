package com.jalnevik.update.core;

import android.app.Application;

import org.bridevo.sharedpref.SharedPref;

/**
 * The SDK's start in the app's process.
 */
class AppInitializer {

    /**
     * The install records are read and removed through the preferences service, which takes
     * writes only once installed.
     */
    static void init(Application application) {
        // Must run before any read or removal of install records, which goes through these
        // preferences.
        SharedPref.install(application);
    }
}
