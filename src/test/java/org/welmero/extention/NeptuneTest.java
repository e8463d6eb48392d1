/*
 * Tests the Neptune side: TaskDispatcher running registered interval tasks on screen and cloud
 * broadcasts, the gates of IntervalTask, the install version records, RetryTracker's retry window
 * and backup channel, and events sent to the configured analytics provider. Each test starts from
 * PlanetNeptune initialised with a provider that appends the event, the tag and the extras to
 * logged. Broadcasts are delivered by idling the main looper, and work that is not finished when a
 * broadcast returns is polled for.
 */
package org.welmero.extention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bridevo.sharedpref.LocalPrefs;
import org.bridevo.sharedpref.SharedPref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welmero.analytics.AnalyticsSender;
import org.welmero.analytics.EventBundles;
import org.welmero.analytics.RemoteConfigProvider;
import org.welmero.bean.ActivationBean;

@RunWith(RobolectricTestRunner.class)
public class NeptuneTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> logged = new ArrayList<>();

    /**
     * An IntervalTask that counts its runs; the test sets enabled to close the enabled gate, and
     * interval is measured against the last success time in seconds.
     */
    static class CountingTask extends IntervalTask {
        final AtomicInteger runs = new AtomicInteger();
        boolean enabled = true;
        final long interval;

        CountingTask(int id, long interval) {
            super(id);
            this.interval = interval;
        }

        public boolean isSuccessful() {
            // Counts each run so that await can see the dispatcher really ran the task.
            runs.incrementAndGet();
            return true;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public long getInterval() {
            return interval;
        }
    }

    @Before
    public void init() {
        PlanetNeptune.init(context, new NeptuneConfig(true, new RemoteConfigProvider() {
            public void logEvent(int event, String tag, Bundle extra) {
                logged.add(event);
                logged.add(tag);
                logged.add(extra);
            }
        }));
    }

    private void send(Intent intent) {
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // caller checks prefs.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent cloud(String action) {
        // The cloud intent names the activation action and carries an ActivationBean holding start
        // or stop.
        return new Intent("org.welmero.action.cloud").putExtra("extra_action_name", "activation")
                .putExtra("extra_action_data", new ActivationBean(action));
    }

    private static void await(AtomicInteger n, int value) throws InterruptedException {
        // Polls up to 100 times at 50 ms, 5 s in all, because the run is not done when send
        // returns.
        for (int i = 0; i < 100 && n.get() < value; i++) {
            Thread.sleep(50);
        }
        assertEquals(value, n.get());
    }

    @Test
    public void dispatcherRunsDueTasksThrottlesAndChecksActivation() throws Exception {
        // Clears the static receiver so that registerScreenReceiver registers a new one in this
        // test.
        Field receiver = TaskDispatcher.class.getDeclaredField("screenReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        CountingTask task = new CountingTask(7, 3600);
        TaskDispatcher.registerTask(7, task);
        TaskDispatcher.instance.registerScreenReceiver(context);
        // Activation for home starts at 1.
        assertEquals(1, PlanetNeptune.getInstance().getActivationInfo("home").status);

        send(new Intent(Intent.ACTION_SCREEN_ON));
        // The first screen on runs the due task once and stamps pref_last_trigger_screen.
        await(task.runs, 1);
        long first = SpUtils.getLong(context, "pref_last_trigger_screen", -1L);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        // A second screen on right after is throttled, so the stamp stays unchanged.
        assertEquals(first, SpUtils.getLong(context, "pref_last_trigger_screen", -1L));

        // clock went back: a trigger time in the future passes
        long now = System.currentTimeMillis();
        // The stored trigger time is an hour ahead of now.
        SpUtils.setLong(context, "pref_last_trigger_screen", now + 3600000L);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off is not blocked by the future time and restamps it to now or earlier.
        assertTrue(SpUtils.getLong(context, "pref_last_trigger_screen", -1L) <= System.currentTimeMillis());

        // the cloud "start" pulse bypasses the throttle, any other action does not; both activate
        SpUtils.setLong(context, "pref_last_trigger_screen", now - 1000L);
        // Stop is throttled and keeps the stamp at now - 1000, yet it still sets home's activation
        // to 0.
        send(cloud("stop"));
        assertEquals(now - 1000L, SpUtils.getLong(context, "pref_last_trigger_screen", -1L));
        assertEquals(0, PlanetNeptune.getInstance().getActivationInfo("home").status);
        send(cloud("start"));
        // Start bypasses the throttle and restamps.
        assertTrue(SpUtils.getLong(context, "pref_last_trigger_screen", -1L) >= now);

        send(new Intent("org.welmero.act.mainactivity.start"));
        // The main activity start sets ACT; it is polled up to 120 times at 50 ms, 6 s in all.
        for (int i = 0; i < 120 && !SpUtils.getBoolean(context, "ACT", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(SpUtils.getBoolean(context, "ACT", false));
    }

    @Test
    public void intervalTaskNeedsBothGates() {
        CountingTask task = new CountingTask(8, 3600);
        // prefKey gives this task its own name for each base key, and the test writes those keys
        // to move the gates.
        String run = task.prefKey("pref_pre_last_run_time");
        String success = task.prefKey("pref_pre_last_success_time");
        long now = System.currentTimeMillis();
        // No times are stored, so both gates are open.
        assertTrue(task.shouldRun(context));
        // Stamps the last run as now, which closes the last-run gate.
        task.recordRun(context);
        assertFalse(task.shouldRun(context));
        // 31 s after the last run, the last-run gate is open again.
        SpUtils.setLong(context, run, now - 31000L);
        assertTrue(task.shouldRun(context));
        // A success 600 s ago is inside the 3600 s interval, so the task is held back.
        SpUtils.setLong(context, success, now - 600000L);
        assertFalse(task.shouldRun(context));
        // A success time in the future lets the task run, and so does a last run in the future
        // below.
        SpUtils.setLong(context, success, now + 600000L);
        assertTrue(task.shouldRun(context));
        SpUtils.setLong(context, run, now + 600000L);
        assertTrue(task.shouldRun(context));
        task.enabled = false;
        // Disabled holds the task back whatever the stored times.
        assertFalse(task.shouldRun(context));

        // a short interval lowers the last-run gate below 30 s
        CountingTask quick = new CountingTask(9, 10);
        // 11 s since both the last run and the last success is past the 10 s interval.
        SpUtils.setLong(context, quick.prefKey("pref_pre_last_run_time"), now - 11000L);
        SpUtils.setLong(context, quick.prefKey("pref_pre_last_success_time"), now - 11000L);
        assertTrue(quick.shouldRun(context));
    }

    @Test
    public void installVersionsAreTracked() {
        LocalPrefs.clear(context, "neptuneplus_pref"); // the app's start recorded its own version
        InstallVersionTracker tracker = new InstallVersionTracker();
        // Nothing is stored yet, so 5 is recorded as the first install version and versionChanged
        // is set.
        tracker.trackInstallVersion(context, 5);
        assertTrue(tracker.versionChanged);
        assertEquals(5L, pref("sp_first_ins_vc"));
        InstallVersionTracker same = new InstallVersionTracker();
        // A new tracker seeing the same 5 finds no change.
        same.trackInstallVersion(context, 5);
        assertFalse(same.versionChanged);
        tracker.trackInstallVersion(context, 6);
        // Updating to 6 moves the previous last version 5 to sp_last_last_update_ins_vc, while the
        // first version stays 5.
        assertEquals(6L, pref("sp_last_update_ins_vc"));
        assertEquals(5L, pref("sp_last_last_update_ins_vc"));
        assertEquals(5L, pref("sp_first_ins_vc"));
    }

    @Test
    public void earlierInstallsAreMigratedOrBackfilled() {
        LocalPrefs.clear(context, "neptuneplus_pref");
        // A value in the older interlaken file is taken over as both the first and the last-last
        // version, and the current 5 becomes the last update.
        LocalPrefs.putLong(context, "interlaken", "sp_last_last_update_ins_vc", 3L);
        new InstallVersionTracker().trackInstallVersion(context, 5);
        assertEquals(3L, pref("sp_first_ins_vc"));
        assertEquals(3L, pref("sp_last_last_update_ins_vc"));
        assertEquals(5L, pref("sp_last_update_ins_vc"));

        LocalPrefs.clear(context, "neptuneplus_pref");
        LocalPrefs.clear(context, "interlaken");
        // With only a savebaseuri entry present, the first version is backfilled as 4, below the
        // current 5.
        LocalPrefs.putString(context, "savebaseuri", "savebaseuri", "content://sd");
        new InstallVersionTracker().trackInstallVersion(context, 5);
        assertEquals(4L, pref("sp_first_ins_vc"));
        assertEquals(5L, pref("sp_last_update_ins_vc"));
    }

    private long pref(String key) {
        return LocalPrefs.getLong(context, "neptuneplus_pref", key, 0L);
    }

    @Test
    public void retriesCountInTheirWindowAndBackupChannelLastsUntilExpiry() throws Exception {
        // Clears the installed service so that install sets it up again for this test.
        Field service = SharedPref.class.getDeclaredField("localService");
        service.setAccessible(true);
        service.set(null, null);
        SharedPref.install(context);
        RetryTracker tracker = new RetryTracker();
        tracker.onRetry();
        tracker.onRetry();
        // Two retries in the same window count to 2.
        assertEquals(2, SharedPref.getInt(context, "neptuneplus_pref", "pref_retry_count", 0));
        // The window start is put 25 hours back, so the next retry starts a new window at count 1
        // and removes the timestamp.
        SharedPref.setLong(context, "neptuneplus_pref", "pref_retry_timestamp", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25));
        tracker.onRetry();
        assertEquals(1, SharedPref.getInt(context, "neptuneplus_pref", "pref_retry_count", 0));
        assertFalse(SharedPref.contains(context, "neptuneplus_pref", "pref_retry_timestamp"));

        assertFalse(tracker.shouldUseBackupChannel());
        // The backup channel stays on while its stored expiry is ahead of now, and goes off once
        // that time has passed.
        SharedPref.setLong(context, "neptuneplus_pref", "pref_backup_channel", System.currentTimeMillis() + 60000L);
        assertTrue(tracker.shouldUseBackupChannel());
        SharedPref.setLong(context, "neptuneplus_pref", "pref_backup_channel", System.currentTimeMillis() - 1L);
        assertFalse(tracker.shouldUseBackupChannel());

        // count 1 -> 4 in a new window, then the next retry turns to the backup channel
        for (int i = 0; i < 3; i++) {
            tracker.onRetry();
        }
        assertFalse(tracker.shouldUseBackupChannel());
        tracker.onRetry();
        assertTrue(tracker.shouldUseBackupChannel());
        // Turning to the backup channel starts the count again at 1.
        assertEquals(1, SharedPref.getInt(context, "neptuneplus_pref", "pref_retry_count", 0));
    }

    @Test
    public void eventsGoToTheConfiguredProvider() {
        Bundle end = EventBundles.createEndBundle("auto", 2, 30L, 4, true, 1);
        // The provider receives the event id and the tag neptune, then the bundle.
        AnalyticsSender.sendEvent(67305333, end);
        assertEquals(67305333, logged.get(0));
        assertEquals("neptune", logged.get(1));
        // The result code is stored as text and the counts as ints, and the boolean true becomes 1
        // in can_updated.
        assertEquals("2", end.getString("result_code"));
        assertEquals(4, end.getInt("apk_count"));
        assertEquals(1, end.getInt("file_count"));
        assertEquals(1, end.getInt("can_updated"));
        assertEquals("start", EventBundles.createStartBundle("auto").getString("action"));

        // With a null provider the event is dropped, so logged keeps its three entries.
        PlanetNeptune.init(context, new NeptuneConfig(true, null));
        AnalyticsSender.sendEvent(1, end);
        assertEquals(3, logged.size());
    }
}
