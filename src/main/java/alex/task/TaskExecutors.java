package alex.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor is created once, when the class is first loaded, and shared by every caller.
 */
public class TaskExecutors {

    /**
     * One thread, so events are validated and stored in the order they were sent.
     */
    public static final Executor eventExecutor = Executors.newSingleThreadExecutor();
}
