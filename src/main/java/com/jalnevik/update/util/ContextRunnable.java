/*
 * Runnable that holds its context through a weak reference, so a pending task does not keep the
 * context from being collected. When run, it hands the context to onContextReady. run is final, so
 * subclasses supply only onContextReady.
 */
package com.jalnevik.update.util;

import android.content.Context;
import android.support.annotation.CallSuper;

import java.lang.ref.WeakReference;

public abstract class ContextRunnable implements Runnable {
    private final WeakReference<Context> contextRef;

    public ContextRunnable(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    @CallSuper
    public final void run() {
        Context context = this.contextRef.get();
        // only runs while the referenced context is still usable
        if (ContextUtils.isContextValid(context))
            this.onContextReady(context);
    }

    protected abstract void onContextReady(Context context);
}
