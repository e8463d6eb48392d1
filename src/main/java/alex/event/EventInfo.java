/*
 * Holds an event's metadata and never changes it. The sender builds it, and the event table writes
 * it column by column next to the parameter JSON.
 */
package alex.event;

/**
 * What an event carries besides its parameters.
 */
public class EventInfo {

    public final String name;

    public final int code;

    public final int xAlex;

    public final int flushBehavior;

    public final long time;

    public final boolean cloudEnabled;

    public final boolean realtime;

    /**
     * Set for events sent with sendEventImmediately.
     */
    public final boolean immediately;

    /**
     * The arguments follow the sender's parameter order, with the immediately flag added last.
     */
    public EventInfo(String name, int code, int xAlex, int flushBehavior, long time, boolean cloudEnabled, boolean realtime, boolean immediately) {
        this.name = name;
        this.code = code;
        this.xAlex = xAlex;
        this.flushBehavior = flushBehavior;
        this.time = time;
        this.cloudEnabled = cloudEnabled;
        this.realtime = realtime;
        this.immediately = immediately;
    }
}
