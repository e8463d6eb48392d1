/*
 * Builds and launches the share intent for the dialog's file. The dialog supplies the file path
 * and MIME type, and loadApps pushes the installed-app list to the view. shareToApp and
 * shareWithChooser both lead to startShare, where a null app means no target component is set.
 */
package com.galrifen.social.pick;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.galrifen.social.R;
import com.galrifen.social.pick.model.AppRepository;
import com.galrifen.social.pick.model.ShareApp;

import java.io.File;
import java.util.List;

class SharePresenter implements PickContract.Presenter {

    private PickContract.View view;

    private String filePath;
    private String fileType;

    private Context context;

    SharePresenter(PickContract.View view, Context context) {
        this.view = view;
        this.context = context;

        // Registers with the view during construction, so the view can call into this presenter as
        // soon as the constructor returns.
        this.view.setPresenter(this);
    }

    public void loadApps() {
        List<ShareApp> apps = AppRepository.getInstalledApps(context);
        // A null or empty list leaves the view untouched, so the pager keeps zero pages.
        if (apps != null && !apps.isEmpty()) {
            view.showApps(apps);
        }
    }

    @Override
    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public void setFileType(String type) {
        this.fileType = type;
    }

    @Override
    public void shareToApp(ShareApp app) {
        startShare(app);
    }

    @Override
    public void shareWithChooser() {
        startShare(null);
    }

    /**
     * Any exception, including one from new File when filePath is null, is swallowed by the outer
     * catch, so a failed share has no visible effect.
     */
    private void startShare(ShareApp app) {
        try {
            Intent sendIntent = new Intent();
            if (app != null) {
                sendIntent.setComponent(new ComponentName(app.getPackageName(), app.getActivityName()));
            }

            File file = new File(this.filePath);
            // Action, type and stream are set only when the path names an existing regular file.
            // Otherwise the intent carries just the subject, the optional text and the flags.
            if (file.exists() && file.isFile()) {
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType(fileType);
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            Resources res = context.getResources();

            String title = res.getString(R.string.app_name);
            String content = res.getString(R.string.share_text_information)
                    + res.getString(R.string.google_play_url);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

            // Text is added only for a chosen app whose package differs from the one named here. A
            // chooser share (app null) never gets EXTRA_TEXT.
            if (app != null && !app.getPackageName().equals("com.tencent.mm")) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            }

            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Both branches wrap the intent in a chooser with FLAG_ACTIVITY_NEW_TASK, which
            // starting from a non-activity context requires. If starting the chooser throws, the
            // bare intent is started directly.
            if (app != null) {
                try {
                    context.startActivity(Intent.createChooser(sendIntent, title).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                } catch (Exception e) {
                    context.startActivity(sendIntent);
                }
            } else {
                try {
                    context.startActivity(Intent.createChooser(sendIntent, title).addFlags(Intent
                            .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                } catch (Exception e) {
                    context.startActivity(sendIntent);
                }
            }
        } catch (Exception e) {
        }
    }

}
