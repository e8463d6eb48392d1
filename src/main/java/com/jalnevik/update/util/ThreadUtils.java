/*
 * Runs a callable on the UI thread. On the main thread it is called at once and any exception is
 * swallowed.
 */
package com.jalnevik.update.util;

import android.os.Looper;

import bolts.Task;

import java.util.concurrent.Callable;

public class ThreadUtils {

    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void callSafely(Callable callable) {
        if (isMainThread()) {
            try {
                callable.call();
            } catch (Exception e) {
            }
        } else {
            // Off the main thread the call is queued and this method returns at once. An exception
            // is kept in the discarded bolts Task rather than thrown here.
            Task.call(callable, Task.UI_THREAD_EXECUTOR);
        }
    }
}
