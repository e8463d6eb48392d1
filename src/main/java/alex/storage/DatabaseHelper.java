/*
 * Opens the SQLite database at version 2 and creates the record and event tables from their
 * CREATE_TABLE statements.
 */
package alex.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alex.db";
    private static final int DATABASE_VERSION = 2;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RecordTable.CREATE_TABLE);
        db.execSQL(EventTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 drops t_e before onCreate runs the create statements
        // again.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS t_e") ;
        }
        onCreate(db);
    }

}
