/*
 * Dialog asking the user to grant SD card access; tapping the OK view closes it and opens the tree
 * picker for the given activity.
 */
package com.renvofen.cam.utils;

import android.app.Activity;
import android.view.View;

import com.renvofen.cam.R;

public class SdAuthorizationDialog extends BaseDialog {


    public SdAuthorizationDialog(final Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_sd_authorization);
        findViewById(R.id.rl_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant only takes effect once the activity passes the picker result to
                // ExternalStorageManager.onActivityResult.
                dismiss();
                ExternalStorageManager.getInstance().requestTreeAccess(activity);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
