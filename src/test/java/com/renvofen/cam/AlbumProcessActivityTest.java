/*
 * Robolectric tests for AlbumProcessActivity, which saves or shares a clip (type 1) or cover
 * bitmap (type 2). Each test opens it with a saved_media_type extra and drives the back, save and
 * share buttons and the leave and card dialogs. It then checks files in DCIM/RenvoFen, MediaStore
 * insert rows, toasts and the result code. A ContextImpl shadow adds the removable volume
 * 1A2B-3C4D, and CardDocuments, registered before each test under the external-storage documents
 * authority, maps document ids on it to real files so granted-tree writes land on disk. Shared
 * setup and helpers (reset, idle, dcim, lastInsert) come from MainActivityTest; the static cover
 * bitmap and prefs are set per test.
 */
package com.renvofen.cam;

import static com.renvofen.cam.MainActivityTest.dcim;
import static com.renvofen.cam.MainActivityTest.idle;
import static com.renvofen.cam.MainActivityTest.lastInsert;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import com.renvofen.cam.base.BaseApplication;
import com.renvofen.cam.exceptions.NoPermissionException;
import com.renvofen.cam.utils.ExternalStorageManager;
import com.renvofen.cam.utils.PikaPrefs;
import com.renvofen.cam.utils.SdAuthorizationDialog;
import com.renvofen.cam.utils.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlbumProcessActivityTest.SdCardDevice.class)
public class AlbumProcessActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The host: a device with the removable volume 1A2B-3C4D beside its own storage. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCardDevice extends ShadowContextImpl {
        /**
         * Returns the normal files dir plus a path under 1A2B-3C4D beside the primary storage
         * directory, marking it removable on each call so storage code treats it as a card.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(Environment.getExternalStorageDirectory().getParentFile(),
                    "1A2B-3C4D/Android/data/com.renvofen.cam/files");
            ShadowEnvironment.setExternalStorageRemovable(card, true);
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    /**
     * The host's documents provider for that volume, speaking DocumentsContract's calls (Robolectric
     * queries providers in the form DocumentsProvider refuses): "1A2B-3C4D:a/b" is the card's a/b.
     */
    public static class CardDocuments extends ContentProvider {
        /**
         * Drops everything up to the first colon and resolves the rest under
         * StoragePaths.storageRoot: "1A2B-3C4D:a/b" maps to storageRoot/a/b and "1A2B-3C4D:" to
         * storageRoot itself. An id without a colon is used whole, since indexOf gives -1 and the
         * substring starts at 0.
         */
        static File file(Uri uri) {
            String id = DocumentsContract.getDocumentId(uri);
            return new File(StoragePaths.storageRoot, id.substring(id.indexOf(':') + 1));
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        /**
         * One row holding the document id when the mapped file exists, none otherwise; addRow
         * needs exactly one value per column, so the projection must have a single column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file(uri).exists()) cursor.addRow(new Object[] {DocumentsContract.getDocumentId(uri)});
            return cursor;
        }

        /**
         * "android:deleteDocument" deletes the mapped file; any other method is handled as a
         * create. A create makes a directory or empty file named by the display name under the
         * parent and returns its tree document uri, with id parent + "/" + name. Null comes back
         * when the file already exists or creation throws.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            if (method.equals("android:deleteDocument")) {
                file(uri).delete();
                return null;
            }
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            File f = new File(file(uri), name);
            // Creating the parent folders lets a create succeed even when the parent document was
            // never made on disk.
            f.getParentFile().mkdirs();
            try {
                if (DocumentsContract.Document.MIME_TYPE_DIR.equals(extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE)) ? f.mkdir() : f.createNewFile()) {
                    Bundle out = new Bundle();
                    out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri,
                            DocumentsContract.getDocumentId(uri) + "/" + name));
                    return out;
                }
            } catch (IOException e) {
            }
            return null;
        }

        /**
         * The mode string from the resolver, such as "w" or "r", is turned into
         * ParcelFileDescriptor flags and opens the mapped file directly.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void fresh() throws Exception {
        MainActivityTest.reset();
        Robolectric.buildContentProvider(CardDocuments.class).create("com.android.externalstorage.documents");
    }

    /**
     * Result data shaped like a tree picker's answer; "1A2B-3C4D:" is the card root and "primary:"
     * the internal one.
     */
    private static Intent tree(String id) {
        return new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", id));
    }

    /**
     * setup() creates, starts and resumes the activity; idling afterwards lets any save run on
     * open finish before the test looks.
     */
    private AlbumProcessActivity open(int type) {
        Intent intent = new Intent(app, AlbumProcessActivity.class).putExtra("saved_media_type", type);
        AlbumProcessActivity album = Robolectric.buildActivity(AlbumProcessActivity.class, intent).setup().get();
        idle();
        return album;
    }

    /**
     * Writes a short fixed byte sequence to tmp/a.mp4 in the external cache; the save test
     * compares the DCIM copy with it byte for byte.
     */
    private File clip() throws IOException {
        File clip = new File(app.getExternalCacheDir(), "tmp/a.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return clip;
    }

    /**
     * The result code checked is the media type the activity was opened with, 1 or 2 in these
     * tests.
     */
    private static void assertClosed(Activity activity, int result) {
        assertTrue(activity.isFinishing());
        assertEquals(result, shadowOf(activity).getResultCode());
    }

    @Test
    public void leavingUnsavedAsksSaveOrNoAndBadStartsClose() {
        PikaPrefs.setBoolean(app, "isNotAutoSave", true);
        BaseApplication.sCoverBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AlbumProcessActivity album = open(2);
        album.findViewById(R.id.back_img).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save before leaving?", shadowOf(ask).getMessage());
        assertEquals("No", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, dcim().length);
        assertClosed(album, 2);

        album = open(2);
        album.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertClosed(album, 2);
        assertEquals(1, dcim().length);

        assertTrue(open(5).isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        BaseApplication.sCoverBitmap = null;
        assertClosed(open(2), 2);
    }

    @Test
    public void saveButtonSavesWhenAutoSaveIsOffThenBackAsksNothing() throws Exception {
        PikaPrefs.setBoolean(app, "isNotAutoSave", true);
        File clip = clip();
        AlbumProcessActivity album = open(1);
        ImageView save = (ImageView) album.findViewById(R.id.save_img);
        assertEquals(R.drawable.camera_download_button, shadowOf(save.getDrawable()).getCreatedFromResId());
        assertEquals(0, dcim().length);
        save.performClick();
        idle();
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(dcim()[0].toPath()));
        ContentValues row = lastInsert(app).getContentValues();
        // datetaken is in milliseconds and the other two in seconds, so 1,700,000,000,123 ms must
        // give 1,700,000,000.
        assertEquals(row.getAsLong("datetaken") / 1000, (long) row.getAsLong("date_added"));
        assertEquals(row.getAsLong("datetaken") / 1000, (long) row.getAsLong("date_modified"));
        assertEquals(R.drawable.camera_download_finish, shadowOf(save.getDrawable()).getCreatedFromResId());
        assertFalse(save.isClickable());
        album.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertClosed(album, 1);

        // unsaved clip: Save copies it and closes with 1
        int rows = shadowOf(app.getContentResolver()).getInsertStatements().size();
        // A new activity starts unsaved again, so back asks, and Save must add exactly one insert
        // row before closing with 1.
        album = open(1);
        album.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(rows + 1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertClosed(album, 1);
    }

    @Test
    public void gallerySavesThatCannotWriteRecordNothing() throws Exception {
        // a file where the DCIM/RenvoFen folder should be
        File folder = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "RenvoFen");
        // delete removes a file or an empty folder left earlier, then the parent DCIM folder is
        // made so the blocking file can be written.
        folder.delete();
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        BaseApplication.sCoverBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        clip();
        int rows = shadowOf(app.getContentResolver()).getInsertStatements().size();
        for (int type : new int[] {2, 1}) {
            AlbumProcessActivity album = open(type);
            assertEquals(rows, shadowOf(app.getContentResolver()).getInsertStatements().size());
            album.onBackPressed();
            assertFalse("left as saved", album.isFinishing());
        }
    }

    @Test
    public void savingOnLeaveWaitsForTheCardGrant() {
        PikaPrefs.setBoolean(app, "isSaveToES", true);
        PikaPrefs.setBoolean(app, "isNotAutoSave", true);
        BaseApplication.sCoverBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AlbumProcessActivity album = open(2);
        album.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse("closed before the save", album.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK, tree("1A2B-3C4D:"));
        idle();
        assertEquals(1, new File(StoragePaths.storageRoot, "DCIM/RenvoFen").listFiles().length);
        album.onBackPressed();
        assertClosed(album, 2);
    }

    @Test
    public void shareOpensSheetWithTheSavedFileOnly() {
        PikaPrefs.setBoolean(app, "isNotAutoSave", true);
        BaseApplication.sCoverBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AlbumProcessActivity album = open(2);
        album.findViewById(R.id.share_img).performClick();
        idle();
        Bundle args = album.getSupportFragmentManager().findFragmentByTag("share").getArguments();
        File shared = new File(args.getString("share_image_file_path"));
        assertEquals(new File(app.getExternalCacheDir(), "tmp"), shared.getParentFile());
        assertTrue(shared.length() > 0);
        assertEquals("image/jpg", args.getString("share_file_type"));
    }

    @Test
    public void sdCardSaveAsksForTheTreeAndRetriesOnceGranted() throws Exception {
        PikaPrefs.setBoolean(app, "isSaveToES", true);
        BaseApplication.sCoverBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        AlbumProcessActivity album = open(2);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SdAuthorizationDialog && ask.isShowing());
        // nothing to share before a path exists
        album.findViewById(R.id.share_img).performClick();
        idle();
        assertNull(album.getSupportFragmentManager().findFragmentByTag("share"));

        ask.findViewById(R.id.rl_ok).performClick();
        assertFalse(ask.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, tree("1A2B-3C4D:"));
        idle();
        File[] saved = new File(StoragePaths.storageRoot, "DCIM/RenvoFen").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(saved[0].getPath(), lastInsert(app).getContentValues().getAsString("_data"));
        assertEquals("Saved to the album", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.share_img).performClick();
        idle();
        Bundle args = album.getSupportFragmentManager().findFragmentByTag("share").getArguments();
        assertEquals(saved[0].getPath(), args.getString("share_image_file_path"));
    }

    @Test
    public void cardPathsGoThroughTheGrantedTreeOnly() throws Exception {
        ExternalStorageManager storage = ExternalStorageManager.getInstance();
        File local = new File(app.getCacheDir(), "a.bin");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        String onCard = StoragePaths.storageRoot + "/a.bin";
        try {
            storage.copy(local.getPath(), onCard);
            fail();
        } catch (NoPermissionException expected) {
        }
        assertTrue(storage.copy(local.getPath(), app.getCacheDir() + "/b.bin"));

        assertFalse(storage.onActivityResult(7, Activity.RESULT_OK, tree("1A2B-3C4D:")));
        assertFalse(storage.onActivityResult(1640, Activity.RESULT_OK, tree("primary:")));
        assertFalse(storage.onActivityResult(1640, Activity.RESULT_CANCELED, null));
        assertTrue(storage.onActivityResult(1640, Activity.RESULT_OK, tree("1A2B-3C4D:")));
        assertEquals(tree("1A2B-3C4D:").getData().toString(),
                app.getSharedPreferences("savebaseuri", 0).getString("savebaseuri", null));
        assertTrue(storage.copy(local.getPath(), onCard));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(onCard).toPath()));
        assertTrue(storage.makeDirectory(StoragePaths.storageRoot, "d"));
        assertTrue(new File(StoragePaths.storageRoot, "d").isDirectory());
        assertTrue(storage.delete(onCard));
        assertFalse(new File(onCard).exists());
    }
}
