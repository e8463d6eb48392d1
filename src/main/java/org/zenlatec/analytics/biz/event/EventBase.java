/*
 * Base for event loggers that queue events on a shared executor and hand them to an EventSender
 * obtained from AlexCore. Each send records the wall-clock time on the caller's thread. On the
 * executor it then validates the bundle, fetches the sender and forwards the event with this
 * logger's name, flush behavior and flags. The two methods differ only in the sender method they
 * call and the error code they report on RemoteException.
 */
package org.zenlatec.analytics.biz.event;

import alex.core.AlexCore;
import alex.core.ErrorLogger;
import alex.task.TaskExecutors;
import alex.validate.EventValidator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.RemoteException;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.EventSender;

@SuppressLint("LongLogTag")
public class EventBase {

    protected String name = "default";
    /**
     * Holds the ordinal as an int, 0 for AUTO. The constructor overwrites all four defaults.
     */
    protected int flushBehavior = Alex.FlushBehavior.AUTO.ordinal();
    protected boolean cloudEnabled = false;
    protected boolean realtime = true;

    public EventBase(String name, int flushBehavior, boolean cloudEnabled, boolean realtime) {
        this.name = name;
        this.flushBehavior = flushBehavior;
        this.cloudEnabled = cloudEnabled;
        this.realtime = realtime;
    }

    protected final void sendEvent(final int code, final Bundle params, final int xAlex) {
        // Taken before queuing, so the event time is the time of the call, not the time the
        // executor runs the task.
        final long currTime = System.currentTimeMillis();
        TaskExecutors.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An invalid bundle or a null sender drops the event without any report. The
                // bundle is not copied, so any change the caller makes before the task runs is
                // what gets validated and sent.
                if (EventValidator.validateBundle(code, params)) {
                    EventSender sender;
                    try {
                        sender = AlexCore.getEventSender(AlexCore.getContext());
                        if (sender != null) {
                            sender.sendEvent(name, code, params, xAlex, flushBehavior, currTime, cloudEnabled, realtime);
                        }
                    } catch (RemoteException e) {
                        // Reported with 3 here and with 4 in sendEventImmediately, which tells the
                        // two paths apart.
                        ErrorLogger.report(3);
                    }
                }
            }
        });
    }

    protected final void sendEventImmediately(final int code, final Bundle params, final int xAlex) {
        final long currTime = System.currentTimeMillis();
        TaskExecutors.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (EventValidator.validateBundle(code, params)) {
                    EventSender sender;
                    try {
                        sender = AlexCore.getEventSender(AlexCore.getContext());
                        if (sender != null) {
                            sender.sendEventImmediately(name, code, params, xAlex, flushBehavior, currTime, cloudEnabled, realtime);
                        }
                    } catch (RemoteException e) {
                        ErrorLogger.report(4);
                    }
                }
            }
        });
    }
}
