/*
 * Keeps one database helper for the whole process and writes each event as one row of t_e. Both
 * methods lock on the class, so an insert never runs while open is swapping the helper.
 */
package alex.storage;

import alex.event.EventInfo;

import android.content.ContentValues;
import android.content.Context;

/**
 * The stored events, one row each.
 */
public final class EventTable {

    /**
     * Must match the table named in CREATE_TABLE.
     */
    static final String TABLE_NAME = "t_e";

    // IF NOT EXISTS, as every upgrade runs the create statements again
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS t_e (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code INTEGER, params TEXT, x_alex INTEGER, flush_behavior INTEGER, time INTEGER, cloud_enabled INTEGER, realtime INTEGER, immediately INTEGER)";

    private static DatabaseHelper helper;

    /**
     * Opens "alex.db" of this context for the inserts that follow.
     */
    public static synchronized void open(Context context) {
        // The old helper is closed before it is replaced, so a second open does not leave the
        // earlier connection open.
        if (helper != null) {
            helper.close();
        }
        helper = new DatabaseHelper(context);
    }

    public static synchronized void insert(EventInfo info, String params) {
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("code", info.code);
        values.put("params", params);
        values.put("x_alex", info.xAlex);
        values.put("flush_behavior", info.flushBehavior);
        values.put("time", info.time);
        values.put("cloud_enabled", info.cloudEnabled);
        values.put("realtime", info.realtime);
        values.put("immediately", info.immediately);
        // open must have run first, or helper is still null; the boolean flags are stored as 1 or
        // 0.
        helper.getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
