/*
 * Sets up process-wide state when the app process starts. It first records itself as the
 * singleton, then hands the application to helper classes, then starts the SDKs in startSdks. The
 * version code is read once there and shared by the install tracker and the update config.
 */
package com.renvofen.cam.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garvolor.sdk.Rhodium;
import com.jalnevik.update.UpdateConfig;
import com.jalnevik.update.core.UpdateManager;
import com.renvofen.cam.analytics.NoOpBundleFilter;
import com.renvofen.cam.guru.GuruCacheConfig;
import com.renvofen.cam.guru.GuruConfig;
import com.renvofen.cam.guru.GuruSessionContext;
import com.renvofen.cam.guru.MyGuruLibOperator;
import com.renvofen.cam.media.AudioRecorder;
import com.renvofen.cam.media.HwVideoEncoder;
import com.renvofen.cam.media.MediaMerger;
import com.renvofen.cam.toast.ToastHelper;
import com.renvofen.cam.utils.AppContextHolder;
import com.renvofen.cam.utils.StoragePaths;

import neptune.config.RemoteConfigService;

import org.anticheater.AntiCheatAgent;
import org.bridevo.sharedpref.SharedPref;
import org.guru.openapi.Guru;
import org.welmero.analytics.RemoteConfigProvider;
import org.welmero.extention.InstallVersionTracker;
import org.welmero.extention.NeptuneConfig;
import org.welmero.extention.PlanetNeptune;
import org.welmero.extention.TaskDispatcher;
import org.zenlatec.analytics.Alex;

public class BaseApplication extends Application {
    /**
     * The photo or the clip's first frame that the preview screen shows and saves.
     */
    public static Bitmap sCoverBitmap;

    /**
     * Assigned in onCreate, so getInstance returns null until Application.onCreate has run.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any helper below runs, so getInstance already returns this object while
        // they set up.
        instance = this;
        AppContextHolder.setContext(this);
        ToastHelper.init(this);
        SharedPref.install(this);
        StoragePaths.init(this);
        AudioRecorder.setApplication(this);
        HwVideoEncoder.setApplication(this);
        MediaMerger.setApplication(this);
        // The camera screen hands in its own listener when it opens.
        Rhodium.Init(this, null);
        startSdks();
    }

    private void startSdks() {
        Alex.init(this);
        Alex.registerCallback(NoOpBundleFilter.INSTANCE);
        // The neptune SDK's events go to the analytics SDK.
        PlanetNeptune.init(this, new NeptuneConfig(true, new RemoteConfigProvider() {
            @Override
            public void logEvent(int event, String tag, Bundle extra) {
                // Each event goes to the analytics instance picked by the event's tag, with the
                // extra Bundle passed along unchanged.
                Alex.getInstance(tag).logEvent(event, extra);
            }
        }));
        RemoteConfigService.register();
        TaskDispatcher.instance.registerScreenReceiver(this);
        // Final so the anonymous UpdateConfig below can capture it; one lookup serves both the
        // install tracker and getAppVersionCode.
        final int versionCode = getVersionCode();
        new InstallVersionTracker().trackInstallVersion(this, versionCode);
        UpdateManager.getInstance().init(this, new UpdateConfig() {
            @Override
            public int getAppVersionCode() {
                return versionCode;
            }

            @Override
            public String getAppId() {
                // The package name doubles as the app id that the update manager is given.
                return getPackageName();
            }
        });
        Guru.init(this, new GuruConfig(this), new MyGuruLibOperator(this, new GuruSessionContext(this),
                new GuruCacheConfig(this)));
        AntiCheatAgent.start(this, "com.welmero.shumeng.Shumeng", "renvofen");
    }

    /**
     * On NameNotFoundException this returns 0 instead of throwing, so startSdks always gets a
     * number to hand on.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
