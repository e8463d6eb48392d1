/*
 * Follows events from EventLogger into the t_e table of alex.db. Two bundle filters are registered
 * and three events are logged, then the test waits for the event executor and reads the rows back.
 * It expects an event with an empty bundle to be dropped, an over-long string to be replaced by an
 * error marker and filter params to be stored as JSON.
 */
package org.zenlatec.analytics.biz.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alex.task.TaskExecutors;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.renvofen.cam.analytics.NoOpBundleFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.biz.event.logger.EventLogger;

@RunWith(RobolectricTestRunner.class)
public class EventBaseTest {

    /** Filters stay registered for the whole JVM; this one adds only during this test. */
    private static volatile boolean adding;

    @Test
    public void storesValidEventsWithFilterParamsInAlexDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Alex.init(app);
        Alex.registerCallback(NoOpBundleFilter.INSTANCE);
        Alex.registerCallback(new Alex.BundleFilter() {
            @Override
            public void collectParams(Bundle params) {
                if (adding) {
                    params.putStringArrayList("tags", new ArrayList<String>(Arrays.asList("a", "b")));
                    params.putInt("ver", 3);
                }
            }
        });
        adding = true;
        try {
            Bundle ok = new Bundle();
            ok.putString("$k", "v");
            // A 1025-character run of x, made by replacing the NUL chars of a new char array; the
            // check below expects it stored as AA_error_code_2_1025.
            ok.putString("big", new String(new char[1025]).replace('\0', 'x'));
            EventLogger logger = Alex.getInstance("cam");
            logger.logEvent(1, ok);
            // An empty bundle; the row count below expects this event not to be stored.
            logger.logEvent(2, new Bundle());
            // Null bundle and 7, which the checks below expect in x_alex, with immediately set to
            // 1 where logEvent gives 0.
            logger.sendEventImmediately(3, null, 7);
            final CountDownLatch done = new CountDownLatch(1);
            // This task is queued after the logging work and counts down only when the executor
            // reaches it, so the test relies on in-order execution to know the earlier writes are
            // done before it opens the database.
            TaskExecutors.eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            adding = false;
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("alex.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name, code, params, x_alex, immediately FROM t_e ORDER BY _id", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("cam", c.getString(0));
        assertEquals(1, c.getInt(1));
        JSONObject params = new JSONObject(c.getString(2));
        assertEquals("v", params.getString("$k"));
        assertEquals("AA_error_code_2_1025", params.getString("big"));
        // The filter's string list comes back as JSON array text, and its int comes back as the
        // string 3.
        assertEquals("[\"a\",\"b\"]", params.getString("tags"));
        assertEquals("3", params.getString("ver"));
        assertEquals(0, c.getInt(4));
        c.moveToNext();
        assertEquals(3, c.getInt(1));
        assertEquals(7, c.getInt(3));
        assertEquals(1, c.getInt(4));
        c.close();
        db.close();
    }
}
