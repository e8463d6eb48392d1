package com.renvofen.cam.base;

import android.app.Application;
import android.graphics.Bitmap;

import com.garvolor.sdk.Rhodium;
import com.renvofen.cam.media.AudioRecorder;
import com.renvofen.cam.media.HwVideoEncoder;
import com.renvofen.cam.media.MediaMerger;
import com.renvofen.cam.toast.ToastHelper;
import com.renvofen.cam.utils.AppContextHolder;
import com.renvofen.cam.utils.StoragePaths;

import org.bridevo.sharedpref.SharedPref;

public class BaseApplication extends Application {
    /**
     * The photo or the clip's first frame that the preview screen shows and saves.
     */
    public static Bitmap sCoverBitmap;

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
    }
}
