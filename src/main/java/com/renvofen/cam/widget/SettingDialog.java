/*
 * Shows a top-anchored settings panel with three switch images for watermark, auto-save and saving
 * to the SD card. onCreateView reads each stored boolean through PikaPrefs, sets the matching tag
 * and image, and attaches the switch handlers. Each tap flips the tag and image and writes the
 * preference at once, so no save step is needed on dismissal. The watermark and auto-save
 * preferences are stored inverted, so a missing key shows those switches as on. Turning the
 * watermark switch also asks the hosting activity to refresh its watermark, and closing the panel
 * notifies the listener.
 */
package com.renvofen.cam.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renvofen.cam.MainActivity;
import com.renvofen.cam.R;
import com.renvofen.cam.base.BaseApplication;
import com.renvofen.cam.listener.SettingListener;
import com.renvofen.cam.utils.PikaPrefs;

/**
 * Settings panel with three on/off switches. Each switch's current state is kept in its view tag as
 * the string "true" or "false".
 */
public class SettingDialog extends DialogFragment {
    /**
     * The three switches keep their state in their tags; closeButton only dismisses the panel.
     */
    private ImageView closeButton, watermarkSwitch, autoSaveSwitch, sdCardSwitch;

    /**
     * Optional; checked for null before use.
     */
    private SettingListener listener;

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setAttributes(params);
            // Top gravity pins the panel to the upper edge of the screen, and the 0 dim amount
            // leaves the content behind it unshaded.
            window.setGravity(Gravity.TOP);
        }
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.setting_lay, container);
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getAttributes().windowAnimations = R.style.Animation_CustomDialog;
            // Feature requests are only accepted before the dialog's content is set, which here
            // happens after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        watermarkSwitch = (ImageView) view.findViewById(R.id.watermark_img);
        autoSaveSwitch = (ImageView) view.findViewById(R.id.autosave_img);
        sdCardSwitch = (ImageView) view.findViewById(R.id.sdcard_img);
        closeButton = (ImageView) view.findViewById(R.id.setting_img);

        // The stored flag means auto-save is disabled, so true shows the switch off; with no
        // stored value the default false shows it on.
        if (PikaPrefs.getBoolean(BaseApplication.getInstance(), "isNotAutoSave", false)) {
            autoSaveSwitch.setTag("false");
            autoSaveSwitch.setImageResource(R.drawable.switch_button_off);
        } else {
            autoSaveSwitch.setTag("true");
            autoSaveSwitch.setImageResource(R.drawable.switch_button_on);
        }

        // Stored inverted like auto-save: isNotWatermark true means the watermark switch shows
        // off.
        if (PikaPrefs.getBoolean(BaseApplication.getInstance(), "isNotWatermark", false)) {
            watermarkSwitch.setTag("false");
            watermarkSwitch.setImageResource(R.drawable.switch_button_off);
        } else {
            watermarkSwitch.setTag("true");
            watermarkSwitch.setImageResource(R.drawable.switch_button_on);
        }

        // Saving to the SD card is stored as it is shown, and is off by default.
        if (PikaPrefs.getBoolean(BaseApplication.getInstance(), "isSaveToES", false)) {
            sdCardSwitch.setTag("true");
            sdCardSwitch.setImageResource(R.drawable.switch_button_on);
        } else {
            sdCardSwitch.setTag("false");
            sdCardSwitch.setImageResource(R.drawable.switch_button_off);
        }

        // The handler fields are set when the fragment is built, so they are already non-null
        // here. Each tag is set above before its handler is attached, so getTag in a handler never
        // returns null.
        autoSaveSwitch.setOnClickListener(autoSaveClickListener);
        watermarkSwitch.setOnClickListener(watermarkClickListener);
        sdCardSwitch.setOnClickListener(sdCardClickListener);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already in the manager, which avoids a
        // second copy of the panel.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Attached after onCreateView has assigned closeButton.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            try {
                // Listener exceptions are swallowed so the dismissal still completes.
                listener.onDismissed();
            } catch (Exception e) {}
        }
    }

    private View.OnClickListener autoSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the state. For example, a tag of "true" becomes "false", the image switches to
            // off, and isNotAutoSave is written as true.
            if (v.getTag().equals("true")) {
                autoSaveSwitch.setTag("false");
                autoSaveSwitch.setImageResource(R.drawable.switch_button_off);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isNotAutoSave", true);
            } else {
                autoSaveSwitch.setTag("true");
                autoSaveSwitch.setImageResource(R.drawable.switch_button_on);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isNotAutoSave", false);
            }
        }
    };

    private View.OnClickListener sdCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The SD card preference is not inverted, so the stored value equals the new tag:
            // turning the switch off writes false.
            if (v.getTag().equals("true")) {
                sdCardSwitch.setTag("false");
                sdCardSwitch.setImageResource(R.drawable.switch_button_off);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isSaveToES", false);
            } else {
                sdCardSwitch.setTag("true");
                sdCardSwitch.setImageResource(R.drawable.switch_button_on);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isSaveToES", true);
            }
        }
    };

    private View.OnClickListener watermarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In both branches the preference is written before refreshWatermark is called, so the
            // new value is already stored when the activity redraws. A failed cast or missing
            // activity is caught and ignored, and the stored preference still stands.
            if (v.getTag().equals("true")) {
                watermarkSwitch.setTag("false");
                watermarkSwitch.setImageResource(R.drawable.switch_button_off);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isNotWatermark", true);
                try {
                    ((MainActivity) getActivity()).refreshWatermark();
                } catch (Exception e) {}
            } else {
                watermarkSwitch.setTag("true");
                watermarkSwitch.setImageResource(R.drawable.switch_button_on);
                PikaPrefs.setBoolean(BaseApplication.getInstance(), "isNotWatermark", false);
                try {
                    ((MainActivity) getActivity()).refreshWatermark();
                } catch (Exception e) {}
            }
        }
    };
}
