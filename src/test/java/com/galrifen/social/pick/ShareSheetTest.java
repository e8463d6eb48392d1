/*
 * Drives the share dialog under Robolectric: registers fake send targets with the package manager,
 * shows the dialog with a file path and MIME type, then checks the preview, the paging of target
 * cells, the intent each tap starts, dropped repeat taps and dismissal. A last test checks
 * ShareAppsAdapter paging on its own, without a dialog.
 */
package com.galrifen.social.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.social.R;
import com.galrifen.social.pick.adapter.ShareAppsAdapter;
import com.galrifen.social.pick.model.ShareApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can ask after show whether the dialog is still added.
     */
    private ShareDialog dialog;

    /** Registers send targets (com.tencent.mm first), then shows the sheet as the preview screen does. */
    private View show(int targets, String path, String type) throws Exception {
        for (int i = 0; i < targets; i++) {
            // Target 0 gets its fixed package; target i from 1 on is org.t(10+i), so T1 belongs to
            // org.t11.
            ComponentName target = new ComponentName(i == 0 ? "com.tencent.mm" : "org.t" + (10 + i), "Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target).nonLocalizedLabel = "T" + i;
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target,
                    new IntentFilter(Intent.ACTION_SEND, "image/*"));
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new ShareDialog();
        Bundle args = new Bundle();
        args.putString("share_image_file_path", path);
        args.putString("share_file_type", type);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "share");
        // Idling the main looper runs the pending fragment transaction, so getView has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private File photo() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        // A real 8x8 PNG, so the preview has something to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private View cell(View sheet, int page, int index) {
        // Pages are the ViewPager's children by index, and cells are each page's children by
        // index.
        return ((ViewGroup) ((ViewPager) sheet.findViewById(R.id.menu_vp)).getChildAt(page)).getChildAt(index);
    }

    private Intent tap(View cell) {
        cell.performClick();
        // The sheet starts a chooser whose wrapped send intent sits in EXTRA_INTENT; null means
        // nothing was started.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        return chooser == null ? null : (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensWithPreviewTargetsAndMorePage() throws Exception {
        View sheet = show(13, photo().getPath(), "image/png");
        ImageView preview = sheet.findViewById(R.id.iv_preview);
        // The preview loads off the main thread, so this polls up to 250 times with 20 ms sleeps
        // (about 5 s), idling the looper each round.
        for (int i = 0; i < 250 && preview.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(preview.getDrawable());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.shareContent).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pageIndicatorView).getVisibility());
        // 13 targets need two pages of six cells.
        assertEquals(2, ((ViewPager) sheet.findViewById(R.id.menu_vp)).getAdapter().getCount());
        assertEquals("T1", ((TextView) cell(sheet, 0, 1).findViewById(R.id.appName)).getText().toString());
        // With more than 12 targets, the sixth cell of page 1 is the More cell.
        assertEquals("More", ((TextView) cell(sheet, 1, 5).findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void tapsStartTheChooserForTheTargetOrForAll() throws Exception {
        File file = photo();
        View sheet = show(13, file.getPath(), "image/png");

        Intent send = tap(cell(sheet, 0, 1));
        assertEquals(new ComponentName("org.t11", "Send"), send.getComponent());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("RenvoFen", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.renvofen.cam"));

        // Within a second of the previous tap nothing is started.
        assertNull(tap(cell(sheet, 0, 0))); // too soon after the first tap: dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the tap works again; target 0 is sent no EXTRA_TEXT.
        Intent mm = tap(cell(sheet, 0, 0));
        assertEquals("com.tencent.mm", mm.getComponent().getPackageName());
        assertFalse(mm.hasExtra(Intent.EXTRA_TEXT));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // More starts a chooser with no component; it still carries the stream but no text.
        Intent more = tap(cell(sheet, 1, 5));
        assertNull(more.getComponent());
        assertEquals(Uri.fromFile(file), more.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(more.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyTypeOrBackgroundTapDismisses() throws Exception {
        // An empty type dismisses the dialog at once and shows a toast.
        show(1, "/sdcard/x.jpg", "");
        assertFalse(dialog.isAdded());
        assertEquals("No file to share", ShadowToast.getTextOfLatestToast());

        // With a valid type, a tap on the background view dismisses the dialog.
        show(1, "/sdcard/x.jpg", "image/jpg").findViewById(R.id.act_pick_share_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void pagesSixAppsAtMostTwoPagesWithMoreOverTwelve() {
        // 0 apps give no page; 6 fit one page; 7 spill one onto page 2; 12 fill two pages exactly;
        // with 20 only A0 to A10 get cells and the twelfth cell is More.
        assertEquals("-", pages(0));
        assertEquals("- 6:A5", pages(6));
        assertEquals("+ 6:A5 1:A6", pages(7));
        assertEquals("+ 6:A5 6:A11", pages(12));
        assertEquals("+ 6:A5 6:More", pages(20));
    }

    /** Overflow flag, then per page its cell count and last label. */
    private String pages(int size) {
        List<ShareApp> apps = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            apps.add(new ShareApp("p", "a" + i, null, "A" + i));
        }
        ShareAppsAdapter adapter = new ShareAppsAdapter(app);
        adapter.setApps(apps);
        StringBuilder out = new StringBuilder(adapter.hasOverflow() ? "+" : "-");
        for (int p = 0; p < adapter.getCount(); p++) {
            // Each page is built into a throwaway container, and its last child supplies the
            // label.
            ViewGroup page = (ViewGroup) adapter.instantiateItem(new FrameLayout(app), p);
            View last = page.getChildAt(page.getChildCount() - 1);
            out.append(' ').append(page.getChildCount()).append(':')
                    .append(((TextView) last.findViewById(R.id.appName)).getText());
        }
        return out.toString();
    }
}
