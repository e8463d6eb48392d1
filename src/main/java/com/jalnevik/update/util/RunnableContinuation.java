package com.jalnevik.update.util;

import bolts.g;

public class RunnableContinuation implements bolts.f<Void, Object>, Runnable {
    private final Runnable task;

    public RunnableContinuation(Runnable task) {
        this.task = task;
    }

    @Override
    public Object b(g<Void> task) throws Exception {
        this.task.run();
        return null;
    }

    @Override
    public void run() {
        this.task.run();
    }
}
