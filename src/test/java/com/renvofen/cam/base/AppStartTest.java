/*
 * Tests what the application's start-up leaves behind under Robolectric. This covers an
 * update-notice event stored in an SQLite database, and install versions and screen trigger times
 * in the neptuneplus_pref preferences. It also covers the Guru library's wiring and cloud URL, and
 * the data handed to Main. Robolectric runs the application's onCreate before each test. Some
 * tests clear a static field and call onCreate again, so start-up reruns with changed inputs.
 */
package com.renvofen.cam.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alex.task.TaskExecutors;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.shuzilm.core.Main;

import com.renvofen.cam.guru.GuruCallbacks;
import com.renvofen.cam.guru.GuruToastDisplayer;
import com.renvofen.cam.guru.cloud.CloudConfig;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bridevo.sharedpref.SharedPref;
import org.guru.openapi.Guru;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.welmero.extention.TaskDispatcher;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();

    @Before
    public void forgetEarlierApps() {
        // one process holds these; each test here has an app of its own
        ReflectionHelpers.setStaticField(SharedPref.class, "localService", null);
        ReflectionHelpers.setStaticField(SharedPref.class, "localStore", null);
    }

    private SharedPreferences neptune() {
        return app.getSharedPreferences("neptuneplus_pref", 0);
    }

    /**
     * Receivers run on the main looper, so idling makes them finish before send returns.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateShowEventIsStoredInAlexDb() throws Exception {
        // commit writes synchronously, so the stored JSON (versionCode 5) is there before the
        // broadcast reads it.
        app.getSharedPreferences("install_record", 0).edit()
                .putString(pkg, "{\"versionCode\":5,\"title\":\"New\",\"url\":\"https://e.com/a\"}").commit();
        send("org.welmero.act.mainactivity.start");
        final CountDownLatch stored = new CountDownLatch(1);
        // A marker task is queued behind whatever the broadcast queued, with a wait of up to 5 s
        // for it. The read below relies on eventExecutor running its tasks one at a time, in
        // order.
        TaskExecutors.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                stored.countDown();
            }
        });
        assertTrue(stored.await(5, TimeUnit.SECONDS));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("alex.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Selects the event rows stored under code "67305333". The test expects the first to be
        // named neptune with a show action.
        Cursor c = db.rawQuery("SELECT name, params FROM t_e WHERE code = ?", new String[]{"67305333"});
        assertTrue(c.moveToFirst());
        assertEquals("neptune", c.getString(0));
        assertTrue(c.getString(1).contains("\"action\":\"show\""));
        c.close();
        db.close();
    }

    @Test
    public void dispatcherAnswersTheAppAndInstallVersionsAreRecorded() throws Exception {
        // The application's first start under Robolectric recorded version code 1.
        assertEquals(1L, neptune().getLong("sp_first_ins_vc", 0L));
        // the dispatcher's receiver is the first app's in this process: start this one afresh
        ReflectionHelpers.setStaticField(TaskDispatcher.class, "screenReceiver", null);
        // Raising the installed versionCode to 2 before rerunning onCreate makes the start look
        // like an update. The current version becomes 2 and the previous one 1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 2;
        app.onCreate();
        assertEquals(2L, neptune().getLong("sp_last_update_ins_vc", 0L));
        assertEquals(1L, neptune().getLong("sp_last_last_update_ins_vc", 0L));

        send("org.welmero.act.mainactivity.start");
        long triggered = neptune().getLong("pref_last_trigger_screen", -1L);
        assertTrue(triggered > 0);
        // Moves the last trigger 4 minutes into the past. Screen-on then sets it again to now,
        // shown by a value no smaller than the original.
        neptune().edit().putLong("pref_last_trigger_screen", triggered - TimeUnit.MINUTES.toMillis(4)).commit();
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(neptune().getLong("pref_last_trigger_screen", -1L) >= triggered);
        // the main start's activation check, 3 s later
        for (int i = 0; i < 100 && !neptune().contains("ACT"); i++) {
            Thread.sleep(50);
        }
        assertTrue(neptune().contains("ACT"));
    }

    @Test
    public void guruStartsWithTheAppsConfigAndCloudUrl() throws Exception {
        assertTrue(Guru.callbacks instanceof GuruCallbacks);
        assertTrue(Guru.toast instanceof GuruToastDisplayer);
        assertEquals("http://up1.photoapp.example/api/v3", Guru.cloudUrl);

        // Dropping the cached CloudConfig makes the rerun start read global.prop from the app's
        // files directory.
        ReflectionHelpers.setStaticField(CloudConfig.class, "instance", null);
        FileOutputStream out = app.openFileOutput("global.prop", 0);
        out.write("cloud.url1=http://localhost/a/\ncloud.url2=http://localhost/a/\ncheckupdate.url=v9\n".getBytes("UTF-8"));
        out.close();
        app.onCreate();
        assertEquals("http://localhost/a/v9", Guru.cloudUrl);
    }

    @Test
    public void antiCheatAgentIsMadeByNameAndReachesMain() {
        assertEquals(pkg, Main.data.get("package"));
        assertEquals(pkg, Main.data.get("renvofen"));
    }
}
