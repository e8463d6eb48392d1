/*
 * Runs the camera app's helpers under Robolectric: file size text, file names and cache paths, the
 * DCIM folder, free space from StatFs, the screen state monitor and the single toast. Each test
 * first sets the shadowed platform state it needs, such as locale, storage state or interactivity,
 * and then calls the helper.
 */
package com.renvofen.cam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.Toast;

import com.renvofen.cam.control.ScreenStateMonitor;
import com.renvofen.cam.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileSizesSwitchUnitAbove900() {
        // The US locale keeps the decimal mark a dot, so the expected strings do not depend on the
        // machine that runs the tests.
        Locale.setDefault(Locale.US);
        assertEquals("900B", FileSizeFormatter.formatFileSize(900));
        // 901 bytes is past the 900 limit, so it is shown in KB: 901 / 1024 = 0.8799, rounded to
        // 0.88 with two decimals.
        assertEquals("0.88KB", FileSizeFormatter.formatFileSize(901));
        assertEquals("99.00KB", FileSizeFormatter.formatFileSize(99 * 1024));
        // 100 * 1024 bytes is 100 KB, and here it is printed without decimals, while 99 KB above
        // keeps two.
        assertEquals("100KB", FileSizeFormatter.formatFileSize(100 * 1024));
        // 2^30 bytes is 1024 MB, which is past 900, so the unit moves on to GB and reads 1.00.
        assertEquals("1.00GB", FileSizeFormatter.formatFileSize(1L << 30));
    }

    @Test
    public void fileNamesAndCachePaths() {
        assertEquals("b.jpg", StorageUtils.getFileName("/a/b.jpg", false));
        // With true a trailing slash is dropped before the last part is taken, giving b; with
        // false the empty part after the slash is returned, and a bare slash stays as it is.
        assertEquals("b", StorageUtils.getFileName("a/b/", true));
        assertEquals("", StorageUtils.getFileName("a/b/", false));
        assertEquals("/", StorageUtils.getFileName("/", true));
        assertEquals("x", StorageUtils.getFileName("/x", false));
        assertEquals(app.getExternalCacheDir().getPath() + "/tmp", StorageUtils.getCacheFilePath(app, "tmp"));
        // Marking external storage removed and removable makes getCacheFilePath fall back to the
        // internal cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertEquals(app.getCacheDir().getPath() + "/tmp", StorageUtils.getCacheFilePath(app, "tmp"));
    }

    @Test
    public void renvoFenDirIsMadeInDcim() {
        assertTrue(StorageUtils.isRenvoFenDirReady());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "RenvoFen");
        assertTrue(dir.isDirectory());
    }

    @Test
    public void availableBytesAreBlocksTimesBlockSize() {
        // 2000 total blocks and 1000 available ones; the result uses the 1000, not the total.
        ShadowStatFs.registerStats("/sd", 2000, 1000, 1000);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, StorageSpaceUtils.getAvailableBytes("/sd"));
    }

    @Test
    public void screenMonitorReportsAtOnceThenFollowsBroadcasts() {
        final List<String> events = new ArrayList<String>();
        ScreenStateMonitor.ScreenStateListener listener = new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                events.add("on");
            }

            @Override
            public void onScreenOff() {
                events.add("off");
            }

            @Override
            public void onUserPresent() {
                events.add("present");
            }
        };
        // The screen starts non-interactive, so start reports off at once, before any broadcast
        // arrives.
        shadowOf((PowerManager) app.getSystemService(app.POWER_SERVICE)).setIsInteractive(false);
        ScreenStateMonitor monitor = new ScreenStateMonitor(app);
        monitor.start(listener);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Idling the main looper delivers the queued broadcasts to the monitor's receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        monitor.stop();
        // This broadcast comes after stop, so no further off is recorded and the list ends with
        // present.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[off, on, present]", events.toString());
    }

    @Test
    public void aSecondMonitorStopsWithoutCrashing() {
        ScreenStateMonitor first = new ScreenStateMonitor(app);
        ScreenStateMonitor second = new ScreenStateMonitor(app);
        // Both monitors are started with a null listener on the same context and stopped in
        // reverse order; the test passes as long as nothing throws.
        first.start(null);
        second.start(null);
        second.stop();
        first.stop();
    }

    @Test
    public void toastHelperKeepsOneToastAtATime() {
        ToastHelper.init(app);
        ToastHelper.show("first");
        Toast first = ShadowToast.getLatestToast();
        // Showing a second message cancels the first toast, and the one shown from a resource id
        // uses LENGTH_LONG.
        ToastHelper.showResId(com.renvofen.cam.R.string.app_name);
        assertTrue(shadowOf(first).isCancelled());
        assertEquals(app.getString(com.renvofen.cam.R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
