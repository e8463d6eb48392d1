/*
 * Uses Robolectric to check that an event handed to BundleHandler lands as a row in table t_e with
 * its bundle stored as JSON. It also checks that opening a version-1 database upgrades it to
 * version 2 by emptying and rebuilding t_e while t_r keeps its rows.
 */
package alex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alex.event.EventInfo;
import alex.handler.BundleHandler;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zenlatec.analytics.Alex;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void handleBundleStoresTheEvent() {
        Alex.init(app);
        Bundle bundle = new Bundle();
        bundle.putBoolean("on", true);
        // Going by the assertions below, the fourth argument is stored as flush_behavior 1, the
        // fifth as time 42 and the first boolean as cloud_enabled.
        new BundleHandler().handleBundle(bundle, new EventInfo("n", 9, 0, 1, 42L, true, false, false));

        DatabaseHelper helper = new DatabaseHelper(app);
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT name, code, params, flush_behavior, time, cloud_enabled FROM t_e", null);
        assertTrue(c.moveToFirst());
        assertEquals("n", c.getString(0));
        assertEquals(9, c.getInt(1));
        // The boolean bundle entry is written as a JSON object keyed by its bundle key.
        assertEquals("{\"on\":true}", c.getString(2));
        assertEquals(1, c.getInt(3));
        assertEquals(42L, c.getLong(4));
        // SQLite has no boolean type, so true reads back as the integer 1.
        assertEquals(1, c.getInt(5));
        c.close();
        helper.close();
    }

    @Test
    public void upgradeFromVersionOneRecreatesOnlyTheEventTable() {
        // Builds the old file by hand under the alex.db name the helper opens, with a t_e that has
        // no params column and one row in each table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("alex.db"), null);
        old.execSQL("CREATE TABLE t_e (payload TEXT)");
        old.execSQL("INSERT INTO t_e VALUES ('old')");
        old.execSQL(RecordTable.CREATE_TABLE);
        old.execSQL("INSERT INTO t_r (id) VALUES ('r1')");
        old.setVersion(1);
        old.close();

        // Opening for writing is what runs the upgrade from version 1.
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(2, db.getVersion());
        Cursor events = db.rawQuery("SELECT * FROM t_e", null);
        // The old row is gone and the params column exists, so t_e was dropped and recreated
        // rather than altered.
        assertEquals(0, events.getCount());
        assertTrue(events.getColumnIndex("params") >= 0);
        events.close();
        Cursor records = db.rawQuery("SELECT id FROM t_r", null);
        // The record row survived, so the upgrade leaves t_r as it was.
        assertTrue(records.moveToFirst());
        assertEquals("r1", records.getString(0));
        records.close();
        db.close();
    }
}
