/*
 * Routes every event from one shared sender through the registered bundle filters and then into
 * the bundle handler. init must run first: it stores the context, opens the event table and sets
 * up the thresholds. The two sender methods build the same EventInfo and differ only in its
 * immediately flag. The filter list is copy-on-write, so a filter added while an event is being
 * sent does not disturb that send.
 */
package alex.core;

import alex.event.EventInfo;
import alex.handler.BundleHandler;
import alex.storage.EventTable;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.CopyOnWriteArrayList;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.AlexCallback;
import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.EventSender;
import org.zenlatec.analytics.IBundleFilter;

/**
 * Core of the Alex SDK: keeps the app context and the bundle filters, and hands out the sender
 * that stores events in "alex.db".
 */
public class AlexCore {

    /**
     * Each send iterates over a snapshot of this list, so adding a filter from another thread is
     * safe during a send.
     */
    private static final CopyOnWriteArrayList<IBundleFilter> filters = new CopyOnWriteArrayList<IBundleFilter>();

    /**
     * Every event ends here, after all filters have run on its bundle.
     */
    private static final BundleHandler handler = new BundleHandler();

    /**
     * Volatile, so a context set by init on one thread is seen by getContext on other threads.
     */
    private static volatile Context context;

    private static final EventSender sender = new EventSender() {
        @Override
        public void sendEvent(String name, int code, Bundle params, int xAlex, int flushBehavior, long time, boolean cloudEnabled, boolean realtime) throws RemoteException {
            // Queued path: immediately is false.
            send(new EventInfo(name, code, xAlex, flushBehavior, time, cloudEnabled, realtime, false), params);
        }

        @Override
        public void sendEventImmediately(String name, int code, Bundle params, int xAlex, int flushBehavior, long time, boolean cloudEnabled, boolean realtime) throws RemoteException {
            // Same as sendEvent except that immediately is true.
            send(new EventInfo(name, code, xAlex, flushBehavior, time, cloudEnabled, realtime, true), params);
        }
    };

    public static void init(Application app) {
        context = app;
        // EventTable.open closes any earlier helper, so a second init reopens the database for the
        // new app.
        EventTable.open(app);
        AlexThreshold.init();
    }

    public static void initWithCallback(Application app, Class<? extends AlexCallback> callbackClass) {
        init(app);
    }

    public static void registerCallback(Alex.BundleFilter bf) {
        // A filter already in the list (by equals) is not added again, so it runs once per event.
        filters.addIfAbsent(bf);
    }

    public static void setThreshold(AlexThreshold threshold, int value) {
        // Only 1 turns the threshold on; 0, 2 and every other value turn it off.
        threshold.setConfigValue(value == 1);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Null before init, so events sent then are dropped.
     */
    public static EventSender getEventSender(Context context) {
        // Only the context passed in is checked here; the static one that init sets is not looked
        // at.
        return context != null ? sender : null;
    }

    private static void send(EventInfo info, Bundle params) throws RemoteException {
        // A null params becomes an empty bundle, so filters and the handler always get a bundle.
        Bundle event = params != null ? params : new Bundle();
        // Filters run in the order they were registered and change the bundle in place, so each
        // one sees the changes made before it.
        for (IBundleFilter filter : filters) {
            filter.filterBundle(event);
        }
        handler.handleBundle(event, info);
    }
}
