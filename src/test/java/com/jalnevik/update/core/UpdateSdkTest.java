/*
 * Robolectric tests for the update SDK. Each test drives the update manager, UniversalReceiver,
 * DefaultUpdateAction, ToastHelper, the image loader or the ApkUpdateInfo model through a
 * broadcast, a pending intent or a direct call. It then checks posted notifications, started
 * activities, shown toasts and recorded analytics events. Before each test, SharedPref's static
 * caches are cleared and analytics is initialised with a provider that records every event into a
 * list. A test UpdateConfig is also swapped into the UpdateManager singleton: its handler and
 * listener append tags to a call log, and its install-transfer and toast-intercept answers come
 * from two mutable flags. Helpers write install records into local prefs, broadcast and drain the
 * main looper, filter events by action and fetch the latest notification.
 */
package com.jalnevik.update.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.jalnevik.glide.AnnaGlide;
import com.jalnevik.update.ImageLoader;
import com.jalnevik.update.R;
import com.jalnevik.update.UpdateConfig;
import com.jalnevik.update.UpdateListener;
import com.jalnevik.update.UpdateHandler;
import com.jalnevik.update.core.notify.toast.ToastHelper;
import com.jalnevik.update.data.ApkUpdateInfo;

import org.bridevo.sharedpref.LocalPrefs;
import org.bridevo.sharedpref.SharedPref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.welmero.analytics.RemoteConfigProvider;
import org.welmero.extention.NeptuneConfig;
import org.welmero.extention.PlanetNeptune;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import bolts.CancellationTokenSource;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Every Bundle logged through the analytics provider, each a copy of the logged extra with the
     * numeric event id added under "event"; tests filter it by the "action" key.
     */
    private final List<Bundle> events = new ArrayList<>();
    /**
     * Ordered log of handler and listener callbacks; some tests compare its whole toString, so
     * both order and duplicates matter.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Answer of all four toast-intercept hooks of the config; the toast test expects nothing more
     * to show once it is true.
     */
    private boolean intercept;
    /**
     * Answer of isInstallTransferEnabled; flagBitsAndInstallStatus sets it to move
     * getInstallStatus from 0 to 2.
     */
    private boolean transfer;
    private UpdateConfig config;

    @Before
    public void init() throws Exception {
        // field.set(null, null) works here because both fields are static; nulling them makes
        // SharedPref bind again to this test's Application.
        for (String name : new String[]{"localService", "localStore"}) { // held from an earlier test's app
            Field field = SharedPref.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The provider copies each extra before adding "event", so later changes to the caller's
        // Bundle cannot alter what was recorded.
        PlanetNeptune.init(app, new NeptuneConfig(true, new RemoteConfigProvider() {
            public void logEvent(int event, String tag, Bundle extra) {
                Bundle b = new Bundle(extra);
                b.putInt("event", event);
                events.add(b);
            }
        }));
        config = new UpdateConfig() {
            public int getAppVersionCode() {
                return 1;
            }

            public String getAppId() {
                return "app.official";
            }

            // A new handler on each call, each appending one tag to calls, so tests can see which
            // notification path ran and in what order.
            public UpdateHandler getUpdateHandler() {
                return new UpdateHandler() {
                    public void onUpdateBroadcast() {
                        calls.add("broadcast");
                    }

                    public void onNotificationShown() {
                        calls.add("shown");
                    }

                    public void onApkInstallClick() {
                        calls.add("install");
                    }

                    public void onDeepLinkClick() {
                        calls.add("deeplink");
                    }

                    public void onGpInstallClick() {
                        calls.add("gp");
                    }
                };
            }

            public UpdateListener getUpdateListener() {
                return new UpdateListener.UpdateListenerAdapter() {
                    public void onUpdateFound(ApkUpdateInfo updateInfo) {
                        calls.add("found " + updateInfo.versionCode);
                    }
                };
            }

            public boolean isInstallTransferEnabled(Context context) {
                return transfer;
            }

            public boolean interceptInstallToast(Context context, ApkUpdateInfo updateInfo) {
                return intercept;
            }

            public boolean interceptSilentInstallToast(Context context, ApkUpdateInfo updateInfo) {
                return intercept;
            }

            public boolean interceptDownloadToast(Context context, ApkUpdateInfo updateInfo) {
                return intercept;
            }

            public boolean interceptNoUpdateToast(Context context, ApkUpdateInfo updateInfo) {
                return intercept;
            }
        };
        // the app's start already ran init with the app's config
        ReflectionHelpers.setField(UpdateManager.getInstance(), "config", config);
    }

    /**
     * Stores the record under the package key in the "install_record" prefs; callers pass the JSON
     * body without braces, so "\"versionCode\":5" is stored as {"versionCode":5}.
     */
    private void record(String pkg, String json) {
        LocalPrefs.putString(app, "install_record", pkg, "{" + json + "}");
    }

    /**
     * Idling the main looper after the broadcast lets receivers that run on the main thread finish
     * before the test asserts anything.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps logging order; events without an "action" entry never match, since action.equals(null)
     * is false.
     */
    private List<Bundle> events(String action) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle b : events) {
            if (action.equals(b.getString("action"))) {
                found.add(b);
            }
        }
        return found;
    }

    /**
     * Returns the last notification the shadow manager holds, or null when none is posted.
     */
    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Writes an 8x8 RGB PNG into the cache dir; tests use its path both as an image source and as
     * a plain file behind an apk path.
     */
    private File png(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Only package, version code, the "md5" text, flags and url are set; every other constructor
     * argument is null, 0 or 0L.
     */
    private ApkUpdateInfo info(String pkg, int versionCode, String url, int flags) {
        return new ApkUpdateInfo(null, pkg, versionCode, "md5", flags, null, null, 0, null, null,
                null, null, null, null, url, null, null, null, null, null, 0L, null);
    }

    @Test
    public void mainStartPostsTheNotificationOrSchedulesCleanup() throws Exception {
        record(pkg, "\"versionCode\":5,\"title\":\"New\",\"content\":\"Faster\",\"url\":\"https://e.com/a\"");
        send(new Intent("org.welmero.act.mainactivity.start"));
        Notification notification = posted();
        assertEquals(R.layout.app_update_notification, notification.contentView.getLayoutId());
        assertEquals(R.drawable.app_update_small_icon, notification.getSmallIcon().getResId());
        assertEquals("pending", events("show").get(0).getString("from_source"));
        assertEquals(5, config.getNotifyHistory().get(0).versionCode);
        assertTrue(calls.contains("shown"));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Nulls the manager's private cancellation source by reflection, so any source read back
        // at the end must have been made by the second start.
        Field field = UpdateManager.class.getDeclaredField("cancellationSource");
        field.setAccessible(true);
        field.set(UpdateManager.getInstance(), null);
        record(pkg, "\"versionCode\":0");
        send(new Intent("org.welmero.act.mainactivity.start"));
        assertNull(posted());
        assertFalse(((CancellationTokenSource) field.get(UpdateManager.getInstance())).isCancellationRequested());
    }

    @Test
    public void autoApupRunsTheDefaultActionWithImagesFromTheLoader() throws Exception {
        record(pkg, "\"versionCode\":6,\"url\":\"https://e.com/app.apk\",\"installerHint\":\""
                + png("a.png") + "\",\"extraInfo\":\"" + png("b.png") + "\",\"channel\":\"" + png("c.png") + "\"");
        send(new Intent("org.welmero.act.APUP").putExtra("pkg", pkg).putExtra("REQUEST_TYPE", "auto"));
        // Image loads finish off the main thread, so this polls up to 250 rounds of 20 ms, about 5
        // seconds. Each round idles the main looper, until there are three image_load events and a
        // notification.
        for (int i = 0; i < 250 && (events("image_load").size() < 3 || posted() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, events("image_load").size());
        for (Bundle b : events("image_load")) {
            assertEquals(1, b.getInt("result"));
        }
        assertEquals(R.layout.app_update_notification_big_picture, posted().contentView.getLayoutId());
        assertEquals("auto", events("show").get(0).getString("from_source"));
        assertTrue(calls.contains("broadcast") && calls.contains("found 6"));
    }

    @Test
    public void notificationTapsStartTheirIntentsAndSendClickEvents() throws Exception {
        File apk = png("u.apk");
        // A local filePath plus a gwebview url: the install tap must open the file as an apk,
        // while the deep-link tap opens the https part after "details?".
        record(pkg, "\"versionCode\":7,\"filePath\":\"" + apk + "\",\"url\":\"gwebview://details?https://e.com/p\"");
        ApkUpdateInfo web = UpdateManager.getInstance().getUpdateInfo(app, pkg);
        ApkUpdateInfo gp = info(pkg, 7, "update://google-play?id=x.y", 0);

        UniversalReceiver.getInstallIntent(app, web, 9L, "s").send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());

        ComponentName browser = new ComponentName("org.browser", "View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With checkActivities on, a start needs a resolvable target, so the deep link can only
        // resolve through the browser filter added above; it is switched off again for the later
        // starts.
        shadowOf(app).checkActivities(true);
        UniversalReceiver.getDeepLinkIntent(app, web, 9L, "s").send();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).checkActivities(false);
        assertEquals("https://e.com/p", shadowOf(app).getNextStartedActivity().getDataString());

        UniversalReceiver.getGpInstallIntent(app, gp, 9L, "s").send();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=x.y", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());

        // Sent back to back before one idle: only the official tap starts an activity, the store
        // page for the config's app id, which the following null check confirms.
        UniversalReceiver.getOfficialInstallIntent(app, gp, 9L, "s").send();
        UniversalReceiver.getRemoveNotificationIntent(app, web, 9L, "s").send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=app.official", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());

        List<Bundle> clicks = events("click");
        String[] types = {"webview", "webview", "gp", "official", "webview"};
        String[] clickTypes = {"install", "install", "install", "install", "cancel"};
        assertEquals(5, clicks.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], clicks.get(i).getString("type"));
            assertEquals(clickTypes[i], clicks.get(i).getString("click_type"));
            assertEquals(1, clicks.get(i).getInt("result"));
            assertEquals(9L, Long.parseLong(clicks.get(i).getString("id")));
        }
        // Only three handler hooks run; the official and remove taps log click events but call no
        // handler method.
        assertEquals("[install, deeplink, gp]", calls.toString());
    }

    @Test
    public void packageAddedReportsARecordedInstallOnceWithinAnHour() {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"x.game", "x.old"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 7;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        record("x.game", "\"versionCode\":7,\"sourceUrl\":\"dp\",\"recordTime\":" + now);
        record("x.old", "\"versionCode\":7,\"recordTime\":" + (now - 2 * 3600000L));
        for (int i = 0; i < 2; i++) {
            send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.game")));
            send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.old")));
        }
        assertEquals(1, events.size());
        assertEquals(67304565, events.get(0).getInt("event"));
        assertEquals("x.game", events.get(0).getString("package_name"));
        assertEquals("dp", events.get(0).getString("apk_channel"));
        assertEquals("7", events.get(0).getString("version_code"));
        assertFalse(LocalPrefs.contains(app, "install_record", "x.game"));
        assertTrue(LocalPrefs.contains(app, "install_record", "x.old"));
    }

    @Test
    public void toastsShowOnTheMainThreadUnlessIntercepted() throws Exception {
        final ApkUpdateInfo info = info(pkg, 3, null, 0);
        ToastHelper.showInstallToast(app, info);
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("New version of RenvoFen",
                ((TextView) view.findViewById(R.id.app_update_install_toast_title)).getText().toString());
        assertEquals("Tap Install to update RenvoFen",
                ((TextView) view.findViewById(R.id.app_update_install_toast_content)).getText().toString());
        ToastHelper.showSilentInstallToast(app, info);
        assertEquals("RenvoFen is updating in the background", ShadowToast.getTextOfLatestToast());
        // The download toast is requested from a worker thread and is expected only after the main
        // looper is idled, so it is delivered through the main thread.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                ToastHelper.showDownloadToast(app, info);
            }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloading the update", ShadowToast.getTextOfLatestToast());
        ToastHelper.showNoUpdateToast(app, info);
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        assertEquals(4, ShadowToast.shownToastCount());

        intercept = true;
        ToastHelper.showInstallToast(app, info);
        ToastHelper.showSilentInstallToast(app, info);
        ToastHelper.showDownloadToast(app, info);
        ToastHelper.showNoUpdateToast(app, info);
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void annaGlideLoadsALocalFileAndClearsItsCaches() throws Exception {
        ImageLoader loader = config.getImageLoader();
        assertTrue(loader instanceof AnnaGlide);
        String path = png("g.png").getPath();
        final Bitmap[] got = new Bitmap[2];
        loader.load(app, path, new ImageLoader.ImageLoadCallback() {
            public void onSuccess(Bitmap bitmap) {
                got[0] = bitmap;
            }

            public void onFailure(String errorMsg) {
            }
        });
        loader.load(app, path, new ImageLoader.ImageLoadCallback() {
            public void onSuccess(Bitmap bitmap) {
                got[1] = bitmap;
            }

            public void onFailure(String errorMsg) {
            }
        }, 4, 4);
        // an update without this image: Glide fails it with no exception
        loader.load(app, null, new ImageLoader.ImageLoadCallback() {
            public void onSuccess(Bitmap bitmap) {
            }

            public void onFailure(String errorMsg) {
                calls.add("failed");
            }
        });
        ImageView view = new ImageView(app);
        view.setVisibility(View.GONE);
        loader.loadTo(app, path, view);
        // Loads complete asynchronously; this polls up to about 5 seconds, idling the main looper,
        // until both callbacks and the view's drawable are set.
        for (int i = 0; i < 250 && (got[0] == null || got[1] == null || view.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, got[0].getWidth());
        assertEquals(4, got[1].getWidth());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("[failed]", calls.toString());

        // A 16x16 bitmap put in Glide's pool must be gone after clear, so clear also empties the
        // bitmap pool.
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        loader.clear(app);
        assertNull(pool.get(16, 16, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void canUpdateComparesWithTheInstalledVersionAndReportsNoUpdate() {
        DefaultUpdateAction action = new DefaultUpdateAction(app, "t");
        assertTrue(action.canUpdate(info(pkg, 2, null, 0)));
        assertTrue(action.canUpdate(info("x.absent", 1, null, 0)));
        record(pkg, "\"id\":12,\"versionCode\":0");
        assertFalse(action.canUpdate(info(pkg, 0, null, 0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        Bundle report = events("config_result").get(0);
        assertEquals(67304565, report.getInt("event"));
        assertEquals("12", report.getString("id"));
    }

    @Test
    public void urlKindsPickTheTapOfTheNotification() throws Exception {
        String[] urls = {"update://google-play?", "gwebview://details?https://e.com/p", "market://details?id=a",
                "update://download/", null};
        String[] taps = {"official_install", "deep_link_handle", "deep_link_handle", "apk_install", "apk_install"};
        for (int i = 0; i < urls.length; i++) {
            new DefaultUpdateAction(app, "t").onUpdate(info(pkg, 2, urls[i], 0));
            PendingIntent tap = posted().contentIntent;
            assertEquals("action_receiver_app_update_" + taps[i], shadowOf(tap).getSavedIntent().getAction());
        }
        // Once an activity of the store package exists, the same google-play url must pick
        // gp_install instead of official_install.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "S"));
        new DefaultUpdateAction(app, "t").onUpdate(info(pkg, 2, urls[0], 0));
        assertEquals("action_receiver_app_update_gp_install", shadowOf(posted().contentIntent).getSavedIntent().getAction());

        ApkUpdateInfo gp = info("a.b", 2, urls[0], 0);
        assertEquals("market://details?id=a.b", gp.getMarketUrl());
        assertEquals("market://details?id=a.b", gp.getWebViewUrl());
        assertTrue(gp.isDownloadUrl() && gp.isGooglePlayUrl() && !gp.isWebViewUrl() && !gp.isMarketUrl());
        ApkUpdateInfo web = info("a.b", 2, urls[1], 0);
        assertEquals("https://e.com/p", web.getWebViewUrl());
        assertEquals("market://details?id=a.b", web.getMarketUrl());
        assertFalse(info("a.b", 2, "update://plugin/", 0).isDownloadUrl());
    }

    @Test
    public void flagBitsAndInstallStatus() {
        ApkUpdateInfo info = info(pkg, 2, null, 0x48);
        assertTrue(info.isAutoInstall() && info.isPatch());
        assertFalse(info.isSilent() || info.isForceUpdate() || info.isInstallable() || info.isDownloadOnly()
                || info.isDeltaUpdate() || info.isResumable());
        info = info(pkg, 2, null, 1 | 16 | 32 | 128 | 256 | 512);
        assertTrue(info.isInstallable() && info.isSilent() && info.isDownloadOnly() && info.isForceUpdate()
                && info.isDeltaUpdate() && info.isResumable() && !info.isAutoInstall());

        // Status is 0, stays 0 after installFlags becomes 8, becomes 2 with transfer enabled, then
        // 1 once the app's own package grants INSTALL_PACKAGES. The granted permission wins even
        // though transfer is still true.
        assertEquals(0, info.getInstallStatus(app));
        info.installFlags = 8;
        assertEquals(0, info.getInstallStatus(app));
        transfer = true;
        assertEquals(2, info.getInstallStatus(app));
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg);
        own.requestedPermissions = new String[]{Manifest.permission.INSTALL_PACKAGES};
        own.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        assertEquals(1, info.getInstallStatus(app));
    }
}
