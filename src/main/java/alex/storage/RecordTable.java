package alex.storage;

/**
 * Event records: an event's id with the user and device identifiers it was sent under.
 */
final class RecordTable {

    /**
     * IF NOT EXISTS, so running the create statements again leaves existing rows intact.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS t_r (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, uid TEXT, android_id TEXT)";
}
