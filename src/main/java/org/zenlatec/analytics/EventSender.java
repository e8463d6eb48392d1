/*
 * Declares two methods with identical parameters that take an event already checked by EventBase,
 * one named for immediate sending; both may throw RemoteException.
 */
package org.zenlatec.analytics;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Takes validated events from {@link org.zenlatec.analytics.biz.event.EventBase}.
 */
public interface EventSender {

    void sendEvent(String name, int code, Bundle params, int xAlex, int flushBehavior, long time, boolean cloudEnabled, boolean realtime) throws RemoteException;

    void sendEventImmediately(String name, int code, Bundle params, int xAlex, int flushBehavior, long time, boolean cloudEnabled, boolean realtime) throws RemoteException;
}
