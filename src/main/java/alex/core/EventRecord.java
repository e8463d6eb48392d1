package alex.core;

/**
 * An event's id with the user and device identifiers it is sent under.
 */
public class EventRecord {

    private final String id;

    private final String uid;

    private final String androidId;

    /**
     * Values are kept as given; none is checked for null or empty.
     */
    public EventRecord(String id, String uid, String androidId) {
        this.id = id;
        this.uid = uid;
        this.androidId = androidId;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAndroidId() {
        return androidId;
    }
}
