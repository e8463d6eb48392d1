/*
 * Shows a just-captured photo or video and lets the user save it to the gallery or share it.
 * onCreate reads saved_media_type from the launching intent. A value of 2 shows
 * BaseApplication.sCoverBitmap, 1 loops the clip from the cache file tmp/a.mp4 with a cover frame
 * taken from it, and any other value shows an error and closes. The isNotAutoSave preference
 * decides whether saving happens at once or on the save button; both routes end in
 * saveBitmapToGallery or saveVideoToGallery, which write under DCIM/RenvoFen, insert a MediaStore
 * row and set saved. A save blocked by missing storage access parks its input until
 * onActivityResult retries it, and closing reports mediaType as the result code.
 */
package com.renvofen.cam;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renvofen.cam.base.BaseApplication;
import com.renvofen.cam.exceptions.NoPermissionException;
import com.renvofen.cam.mainthread.HandlerProvider;
import com.renvofen.cam.toast.ToastHelper;
import com.renvofen.cam.utils.ExternalStorageManager;
import com.renvofen.cam.utils.PikaPrefs;
import com.renvofen.cam.utils.SdAuthorizationDialog;
import com.renvofen.cam.utils.StorageUtils;
import com.renvofen.cam.utils.StoragePaths;
import com.galrifen.social.pick.ShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlbumProcessActivity extends FragmentActivity {
    private ImageView shareImage;
    private ImageView backImage;
    private ImageView saveImage;
    private ImageView previewImage;
    private VideoView videoView;
    /**
     * The launching intent, handed back unchanged with each setResult call in this class.
     */
    private Intent launchIntent;
    /**
     * Path handed to the share dialog. While it is null or empty the share button does nothing,
     * which is the case while a save waits for storage access.
     */
    private String savedPath;
    /**
     * The duration, width and height defaults are what MediaStore receives unless onPrepared has
     * already replaced them with the player's values.
     */
    private int videoDuration = 10;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    // 2 for a photo, 1 for a video; also used as the result code
    private int mediaType;
    /**
     * Set only for videos. The external-storage branches of saveVideoToGallery read this field
     * rather than their parameter.
     */
    private String videoPath;
    /**
     * Stored as the photo's MediaStore orientation; nothing in this class changes it from 0.
     */
    private int orientation = 0;

    private Bitmap pendingBitmap;
    private String pendingVideoPath;
    /**
     * Created on first use by ensurePermissionDialog and reused for later prompts.
     */
    private SdAuthorizationDialog permissionDialog;
    /**
     * Created here but set to null by finish, onBackPressed and onDestroy, which is why
     * showShareDialog can rebuild it.
     */
    private ShareDialog shareDialog = new ShareDialog();
    private boolean saved = false;

    /**
     * Passes the path and MIME type to ShareDialog under share_image_file_path and
     * share_file_type. A dialog that is already added is dismissed before the new arguments are
     * set, so only one is shown. Any exception from building or showing it is swallowed.
     */
    public void showShareDialog(@NonNull String picPath, @NonNull String fileType) {
        if (!TextUtils.isEmpty(picPath) && !TextUtils.isEmpty(fileType)) {
            try {
                // The field is null after finish, back or destroy has cleared it.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog();
                } else if (shareDialog.isAdded()) {
                    shareDialog.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("share_image_file_path", picPath);
                bundle.putString("share_file_type", fileType);
                shareDialog.setArguments(bundle);
                shareDialog.show(getSupportFragmentManager(), "share");
            } catch (Exception e) {
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these requests come
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow()
                    .requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            setupEnterTransition();
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        super.overridePendingTransition(0, 0);
        overridePendingTransition(-1828320979,
                -1678797747);

        // Each screen starts unsaved, so back prompts unless the automatic save below completes.
        saved = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(com.welmero.shumeng.R.layout.album_process);

        previewImage = (ImageView) findViewById(com.welmero.shumeng.R.id.preview_img);
        backImage = (ImageView) findViewById(com.welmero.shumeng.R.id.back_img);
        saveImage = (ImageView) findViewById(com.welmero.shumeng.R.id.save_img);
        shareImage = (ImageView) findViewById(com.welmero.shumeng.R.id.share_img);
        videoView = (VideoView) findViewById(com.welmero.shumeng.R.id.videoView);
        // The button stays inert until a branch below enables it for manual saving.
        saveImage.setClickable(false);
        launchIntent = this.getIntent();

        // A missing extra yields 3, which falls through to the error branch.
        mediaType = launchIntent.getIntExtra("saved_media_type", 3);

        if (mediaType == 2) {
            previewImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            // The photo arrives only through BaseApplication.sCoverBitmap, so without it there is
            // nothing to show. super.finish skips this class's finish, which is why the result
            // code is set here.
            if (BaseApplication.sCoverBitmap == null) {
                setResult(2, launchIntent);
                super.finish();
                return;
            }

            previewImage.setImageBitmap(BaseApplication.sCoverBitmap);

            // With auto-save off, the photo goes only to the cache, so sharing works before the
            // user saves; the save button then writes the gallery copy.
            if (PikaPrefs.getBoolean(AlbumProcessActivity.this, "isNotAutoSave", false)) {
                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_button);
                saveImage.setClickable(true);
                saveImage.setOnClickListener(saveClickListener);
                savedPath = saveBitmapToCache(BaseApplication.sCoverBitmap);
            } else {
                // Auto-save: the gallery copy is written immediately and its path becomes the one
                // that is shared.
                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                saveImage.setClickable(false);
                savedPath = saveBitmapToGallery(BaseApplication.sCoverBitmap);
            }

        } else if (mediaType == 1) {
            try {
                previewImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);

                // The clip is expected under this fixed name in the cache tmp directory.
                videoPath = StorageUtils.getCacheFilePath(AlbumProcessActivity.this, "tmp") + File.separator + "a.mp4";

                // Puts a frame of the clip into sCoverBitmap so there is an image to show until
                // the player is prepared.
                extractVideoFrame(videoPath);

                if (BaseApplication.sCoverBitmap != null) {
                    previewImage.setImageBitmap(BaseApplication.sCoverBitmap);
                } else {
                    previewImage.setVisibility(View.GONE);
                }
                // If the clip file is missing, the screen closes and the return skips playback and
                // saving.
                if (new File(videoPath).exists()) {
                    videoView.setVideoPath(videoPath);
                } else {
                    if (mediaType == 1) {
                        setResult(1, launchIntent);
                    }
                    super.finish();
                    return;
                }
                // A new clip starts from its beginning, not at a position stored for an older one.
                if (savedInstanceState == null) {
                    PikaPrefs.setInt(AlbumProcessActivity.this, "videoSeekTime", -1);
                }

                MediaController mediaController = new MediaController(this);
                // The controller is attached but invisible, so no playback controls appear.
                mediaController.setVisibility(View.INVISIBLE);
                videoView.setMediaController(mediaController);

                videoView.seekTo(0);
                videoView.requestFocus();
                videoView.start();
                // Once the player is ready, the cover frame is hidden and the duration and size
                // are recorded for the MediaStore row.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        previewImage.setVisibility(View.GONE);
                        videoDuration = mp.getDuration();
                        videoWidth = mp.getVideoWidth();
                        videoHeight = mp.getVideoHeight();
                        mp.start();
                        mp.setLooping(true);
                    }
                });

                // Restarting on completion backs up the looping that onPrepared turns on.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.start();
                    }
                });

                // With auto-save off, the cache clip is what gets shared until the user saves.
                if (PikaPrefs.getBoolean(AlbumProcessActivity.this, "isNotAutoSave", false)) {
                    saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_button);
                    saveImage.setClickable(true);
                    saveImage.setOnClickListener(saveClickListener);
                    savedPath = videoPath;
                } else {
                    saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                    saveImage.setClickable(false);
                    savedPath = videoPath;
                    // The first assignment is overwritten here. saveVideoToGallery can return null
                    // when the user must first grant storage access or the copy fails, which leaves
                    // nothing to share until a later save succeeds.
                    savedPath = saveVideoToGallery(videoPath);
                }
            } catch (Exception ev) {
                // Any failure while setting up the clip closes the screen with result 1.
                setResult(1, launchIntent);
                super.finish();
            }

        } else {
            // super.finish skips this class's finish, so no result code is set for an unknown
            // media type.
            ToastHelper.showResId(com.welmero.shumeng.R.string.system_error);
            super.finish();
        }

        backImage.setOnClickListener(backClickListener);
        shareImage.setOnClickListener(shareClickListener);
    }

    /**
     * Sets a 2000 ms explode transition as the window's enter transition.
     */
    private void setupEnterTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode enterTransition = new Explode();
            enterTransition.setDuration(2000);

            getWindow().setEnterTransition(enterTransition);
        }
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens until a path exists. The MIME type follows mediaType: 2 gives
            // image/jpg and 1 gives video/mp4.
            if (!TextUtils.isEmpty(savedPath)) {
                if (mediaType == 2) {
                    showShareDialog(savedPath, "image/jpg");
                } else if (mediaType == 1) {
                    showShareDialog(savedPath, "video/mp4");
                }
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * The button switches to the finished icon and turns inert even when the save returned null to
     * wait for storage access; the retry in onActivityResult then completes that save.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaType == 2) {
                savedPath = saveBitmapToGallery(BaseApplication.sCoverBitmap);
                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                saveImage.setClickable(false);
            } else if (mediaType == 1) {
                savedPath = saveVideoToGallery(videoPath);
                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                saveImage.setClickable(false);
            }
        }
    };

    /**
     * Writes a full-quality JPEG to the cache tmp directory, named by the current second in the
     * yyyyMMdd-HHmmss pattern. Two saves in the same second share a name, and the later one
     * replaces the earlier. Write errors are swallowed, and the path is returned either way.
     */
    public String saveBitmapToCache(Bitmap bitmap) {
        long dateTaken = System.currentTimeMillis();
        String dateToString = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date(dateTaken));
        String fileName = String.format("%s.jpg", dateToString);
        File pictureFile = new File(StorageUtils.getCacheFilePath(AlbumProcessActivity.this, "tmp"), fileName);
        String filename = pictureFile.getAbsolutePath();
        File dir = pictureFile.getParentFile();
        // The cache tmp directory is created on first use.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception error) {
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception error) {
            }
        }
        // Asks the media scanner to index the file through a broadcast; any failure is ignored.
        Uri mUri = Uri.fromFile(new File(filename));
        try {
            BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mUri));
        } catch (Exception ee) {
        }

        return filename;
    }

    /**
     * This saves into DCIM/RenvoFen. When a separate storage root is known, the file is then moved
     * there through ExternalStorageManager. It returns null when storage access must be granted
     * first, in which case the bitmap is kept in pendingBitmap and retried in onActivityResult, and
     * when the DCIM file cannot be opened for writing.
     */
    public String saveBitmapToGallery(Bitmap bitmap) {
        FileOutputStream fos = null;
        long dateTaken = System.currentTimeMillis();
        String dateToString = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date(dateTaken));
        String fileName = String.format("%s.jpg", dateToString);
        String dcimPath = getSaveDirectory();
        File dcimDir = new File(dcimPath);
        File pictureFile = new File(dcimDir, fileName);
        String filename = pictureFile.getAbsolutePath();
        if (!dcimDir.exists()) {
            dcimDir.mkdirs();
        }
        try {
            fos = new FileOutputStream(filename);
            // 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException error) {
            // Nothing was written, so nothing is recorded in the gallery.
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception error) {
            }
        }

        // On Lollipop and later, the external copy runs only when the isSaveToES preference is on;
        // below Lollipop it runs whenever storageRoot is set.
        if (!TextUtils.isEmpty(StoragePaths.storageRoot) && PikaPrefs.getBoolean(AlbumProcessActivity.this, "isSaveToES", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // pendingBitmap is cleared first, so a non-null value after the try means this
                // attempt ran into a missing permission.
                pendingBitmap = null;
                File dirFile = new File(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM + File.separatorChar + "RenvoFen");
                pictureFile = new File(dirFile, fileName);
                String targetPath = pictureFile.getAbsolutePath();
                if (!dirFile.exists()) {
                    // makeDirectory takes the parent DCIM path and the folder name separately.
                    ExternalStorageManager.getInstance().makeDirectory(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM, "RenvoFen");
                }
                // Copy followed by delete moves the file. After success the primary DCIM copy is
                // gone and filename points at the external one.
                ExternalStorageManager.getInstance().copy(filename, targetPath);
                ExternalStorageManager.getInstance().delete(filename);
                filename = targetPath;
            } catch (Exception e) {
                // Other exceptions are dropped and filename keeps the primary-storage path, so the
                // MediaStore row below describes that file.
                if (e instanceof NoPermissionException) {
                    showPermissionDialog();
                    pendingBitmap = bitmap;
                }
            }
            if (pendingBitmap != null) {
                return null;
            }

        } else if (!TextUtils.isEmpty(StoragePaths.storageRoot) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                pendingBitmap = null;
                File dirFile = new File(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM + File.separatorChar + "RenvoFen");
                pictureFile = new File(dirFile, fileName);
                String targetPath = pictureFile.getAbsolutePath();
                if (!dirFile.exists()) {
                    ExternalStorageManager.getInstance().makeDirectory(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM, "RenvoFen");
                }
                ExternalStorageManager.getInstance().copy(filename, targetPath);
                ExternalStorageManager.getInstance().delete(filename);
                filename = targetPath;
            } catch (Exception e) {
                if (e instanceof NoPermissionException) {
                    showPermissionDialog();
                    pendingBitmap = bitmap;
                }
            }
            if (pendingBitmap != null) {
                return null;
            }
        }
        // MediaStore takes date_added and date_modified in seconds and datetaken in milliseconds,
        // hence the division; 1500 ms gives 1.
        long dateAdded = dateTaken / 1000;
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        values.put("_data", filename);
        values.put("title", fileName);
        values.put("_display_name", fileName);
        values.put("datetaken", dateTaken);
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        values.put("mime_type", "image/jpeg");
        values.put("width", bitmap.getWidth());
        values.put("height", bitmap.getHeight());
        values.put("orientation", orientation);
        // The length is read after the stream has been closed, so it reflects the whole JPEG.
        values.put("_size", new File(filename).length());
        Uri mUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The toast is posted through the handler from HandlerProvider rather than shown directly.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getString(com.welmero.shumeng.R.string.text_saved_album));
            }

        });

        try {
            // The broadcast carries the URI returned by insert, which is null if the insert fails.
            BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mUri));
        } catch (Exception ee) {
        }

        // Reaching this line marks the content as saved, so back no longer prompts.
        saved = true;

        return filename;
    }

    /**
     * Shared handler used to post the saved-to-album toasts.
     */
    private Handler mainHandler = HandlerProvider.getHandler();

    /**
     * Returns the public DCIM/RenvoFen path and creates the folder if needed. It returns null if
     * the lookup throws.
     */
    private String getSaveDirectory() {
        String path = null;
        try {
            File dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RenvoFen");
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            path = dirFile.getAbsolutePath();
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Builds the SD authorization dialog once and reuses it for later prompts.
     */
    private void ensurePermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new SdAuthorizationDialog(this);
        }
    }

    private void showPermissionDialog() {
        ensurePermissionDialog();
        permissionDialog.show();
    }


    /**
     * Only a result that ExternalStorageManager recognises as its own permission grant retries the
     * pending saves. A pending photo is held in pendingBitmap and a pending video in
     * pendingVideoPath.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When both a photo and a video are pending, both retries run, and the video's result is
        // the one left in savedPath.
        if (ExternalStorageManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            if (pendingBitmap != null) {
                savedPath = saveBitmapToGallery(pendingBitmap);
            }
            if (!TextUtils.isEmpty(pendingVideoPath)) {
                savedPath = saveVideoToGallery(pendingVideoPath);
            }
        }

    }

    /**
     * A failure while reading the clip is swallowed and leaves sCoverBitmap unchanged.
     * getFrameAtTime can itself return null, and onCreate checks for that. The retriever is
     * released in finally, so it is freed on failure too.
     */
    public void extractVideoFrame(String videoPath) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            BaseApplication.sCoverBitmap = mmr.getFrameAtTime();
        } catch (Exception e) {
        } finally {
            mmr.release();
        }
    }

    /**
     * This copies the clip to the gallery under a timestamp name ending in .mp4. The external
     * branches copy from the videoPath field, not the parameter. It returns null while waiting for
     * storage access, with pendingVideoPath holding the clip for the retry, and when a plain copy
     * fails.
     */
    public String saveVideoToGallery(String videoPath) {
        long dateTaken = System.currentTimeMillis();
        String dateToString = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date(dateTaken));
        String fileName = String.format("%s.mp4", dateToString);
        String filename = null;
        if (!TextUtils.isEmpty(StoragePaths.storageRoot) && PikaPrefs.getBoolean(AlbumProcessActivity.this, "isSaveToES", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Clearing pendingVideoPath here means only a permission failure during this attempt
                // leaves it set.
                pendingVideoPath = null;
                // This repeats the outer check and is true inside both branches.
                if (!TextUtils.isEmpty(StoragePaths.storageRoot)) {
                    File dirFile = new File(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM + File.separatorChar + "RenvoFen");
                    File file = new File(dirFile, fileName);
                    filename = file.getAbsolutePath();
                    if (!dirFile.exists()) {
                        ExternalStorageManager.getInstance().makeDirectory(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM, "RenvoFen");
                    }
                    // Unlike the photo path, the cache clip is copied and not deleted here, so it
                    // stays available for playback and for a retried save.
                    ExternalStorageManager.getInstance().copy(this.videoPath, filename);

                }
            } catch (Exception e) {
                if (e instanceof NoPermissionException) {
                    showPermissionDialog();
                    // The parameter is parked for the retry, which later passes it back as
                    // videoPath.
                    pendingVideoPath = videoPath;
                }
            }
            if (!TextUtils.isEmpty(pendingVideoPath)) {
                return null;
            }
        } else if (!TextUtils.isEmpty(StoragePaths.storageRoot) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                pendingVideoPath = null;
                if (!TextUtils.isEmpty(StoragePaths.storageRoot)) {
                    File dirFile = new File(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM + File.separatorChar + "RenvoFen");
                    File file = new File(dirFile, fileName);
                    filename = file.getAbsolutePath();
                    if (!dirFile.exists()) {
                        ExternalStorageManager.getInstance().makeDirectory(StoragePaths.storageRoot + File.separatorChar + Environment.DIRECTORY_DCIM, "RenvoFen");
                    }
                    ExternalStorageManager.getInstance().copy(this.videoPath, filename);
                }
            } catch (Exception e) {
                if (e instanceof NoPermissionException) {
                    showPermissionDialog();
                    pendingVideoPath = videoPath;
                }
            }
            if (!TextUtils.isEmpty(pendingVideoPath)) {
                return null;
            }

        } else {
            // Without an external storage root, the clip is copied with a plain stream in 1 KB
            // chunks. A failed copy returns null before the MediaStore entry is written.
            String dirPath = getSaveDirectory();
            File dirFile = new File(dirPath);
            File file = new File(dirFile, fileName);
            filename = file.getAbsolutePath();
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(videoPath);
                outputStream = new FileOutputStream(filename);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Exception error) {
                return null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception error) {
                }
            }
        }
        // As on the photo path, date_added and date_modified are in seconds, datetaken in
        // milliseconds.
        ContentValues values = new ContentValues();
        ContentResolver resolver = getContentResolver();
        values.put("title", fileName);
        values.put("_display_name", fileName);
        // Milliseconds from onPrepared when it has run, otherwise the field default.
        values.put("duration", videoDuration);
        values.put("datetaken", dateTaken);
        values.put("date_modified", dateTaken / 1000);
        values.put("date_added", dateTaken / 1000);
        if (!TextUtils.isEmpty(filename)) {
            values.put("_size", new File(filename).length());
            values.put("_data", new File(filename).getAbsolutePath());
        }
        // Auto-save in onCreate runs before onPrepared can fire, so that row gets duration 10,
        // width 720 and height 1280. A manual save after preparation gets the player's values.
        values.put("width", videoWidth);
        values.put("height", videoHeight);
        values.put("mime_type", "video/mp4");
        Uri mUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getString(com.welmero.shumeng.R.string.text_saved_album));
            }

        });

        try {
            BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mUri));
        } catch (Exception ee) {
        }

        // A later back press will not prompt once this line is reached.
        saved = true;
        return filename;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The position is stored in shared preferences and cleared when a new clip opens. Only positive
     * positions are stored, so a clip paused at 0 keeps the older value.
     */
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            if (videoView.canPause()) {
                int currentVideoPosition = videoView.getCurrentPosition();
                if (currentVideoPosition > 0) {
                    PikaPrefs.setInt(AlbumProcessActivity.this, "videoSeekTime", currentVideoPosition);
                }

                videoView.pause();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // videoView is also set on the photo screen, so this block runs there as well.
            if (!videoView.isPlaying()) {
                // -1 marks no stored position. Only a value above 0 causes a seek, and otherwise
                // playback starts from where the view stands.
                int videoSeekTime = PikaPrefs.getInt(AlbumProcessActivity.this, "videoSeekTime", -1);
                if (videoSeekTime > 0) {
                    videoView.seekTo(videoSeekTime);
                }

                videoView.start();
            }
        }
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * A showing share dialog is dismissed and the reference is dropped. Dismissal errors are
     * ignored, and the field is nulled either way.
     */
    protected void onDestroy() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isAdded()) {
                    shareDialog.dismiss();
                }
            }
        } catch (Exception e) {

        } finally {
            shareDialog = null;
        }
        super.onDestroy();
    }


    /**
     * Each close through this method reports mediaType as the result, with 3 for any other type,
     * so the caller learns which kind of media was shown.
     */
    public void finish() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isAdded()) {
                    shareDialog.dismiss();
                }
            }
        } catch (Exception e) {

        } finally {
            shareDialog = null;
        }

        if (mediaType == 2) {
            setResult(2, launchIntent);
        } else if (mediaType == 1) {
            setResult(1, launchIntent);
        } else {
            setResult(3, launchIntent);
        }
        super.finish();
        // 0 removes the default close animation before the slide pair in_from_left and
        // out_to_right is applied.
        super.overridePendingTransition(0, 0);
        overridePendingTransition(com.welmero.shumeng.R.anim.in_from_left,
                com.welmero.shumeng.R.anim.out_to_right);
    }

    public void onBackPressed() {
        try {
            // The share dialog is closed first, so that back acts on this screen and not on the
            // dialog.
            if (shareDialog != null) {
                if (shareDialog.isAdded()) {
                    shareDialog.dismiss();
                }
            }
        } catch (Exception e) {

        } finally {
            shareDialog = null;
        }

        // Unsaved content triggers a prompt to save or discard. Discard ends in finish(), which
        // sets the result code; save does so only once the content is saved, so a save waiting
        // for storage access keeps the screen until the grant retries it.
        if (this.saved) {
            // The result code mirrors finish's choice: 2 for a photo, 1 for a video, otherwise 3.
            if (mediaType == 2) {
                setResult(2, launchIntent);
            } else if (mediaType == 1) {
                setResult(1, launchIntent);
            } else {
                setResult(3, launchIntent);
            }

            super.onBackPressed();
        } else {
            new AlertDialog.Builder(AlbumProcessActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("")
                    .setMessage(getString(com.welmero.shumeng.R.string.dialog_save_tips))
                    .setPositiveButton(getString(com.welmero.shumeng.R.string.dialog_save), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mediaType == 2) {
                                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                                saveImage.setClickable(false);
                                savedPath = saveBitmapToGallery(BaseApplication.sCoverBitmap);

                                // saved is true only if the save reached its end. A null return
                                // while waiting for permission closes the prompt but keeps the
                                // screen open.
                                if (saved) {
                                    finish();
                                }
                            } else if (mediaType == 1) {
                                saveImage.setImageResource(com.welmero.shumeng.R.drawable.camera_download_finish);
                                saveImage.setClickable(false);
                                savedPath = videoPath;
                                savedPath = saveVideoToGallery(videoPath);

                                if (saved) {
                                    finish();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getString(com.welmero.shumeng.R.string.dialog_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Discarding closes through this class's finish, which sets the result
                            // code.
                            finish();
                        }
                    }).show();
        }
    }
}
