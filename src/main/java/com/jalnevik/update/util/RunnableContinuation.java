/*
 * Lets a Runnable be chained as a bolts continuation or run directly. The previous task's result
 * and error are ignored, and the continuation returns null.
 */
package com.jalnevik.update.util;

import bolts.Task;

public class RunnableContinuation implements bolts.Continuation<Void, Object>, Runnable {
    private final Runnable task;

    public RunnableContinuation(Runnable task) {
        this.task = task;
    }

    @Override
    public Object then(Task<Void> task) throws Exception {
        this.task.run();
        return null;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
