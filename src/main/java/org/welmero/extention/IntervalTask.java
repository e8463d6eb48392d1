/*
 * Base for periodic background tasks whose last attempt and last success times are kept in
 * preferences, under keys suffixed with the task id. The dispatcher asks shouldRun, then calls
 * recordRun and, when the task reports success, recordSuccess.
 */
package org.welmero.extention;

import android.content.Context;

import java.util.concurrent.TimeUnit;

abstract class IntervalTask {

    private int taskId;

    public IntervalTask(int taskId) {
        this.taskId = taskId;
    }

    boolean shouldRun(Context context) {

        final long now = System.currentTimeMillis();
        // Seconds become milliseconds here; a zero, negative or overflowed product fails the check
        // below.
        final long interval = getInterval() * 1000;
        final String LAST_RUN_KEY = "pref_pre_last_run_time";

        final String LAST_SUCCESS_KEY = "pref_pre_last_success_time";
        final long lastRun = SpUtils.getLong(context, prefKey(LAST_RUN_KEY), -1L);
        final long lastSuccess = SpUtils.getLong(context, prefKey(LAST_SUCCESS_KEY), -1L);

        // 间隔必须大于0
        if (interval <= 0) {
            throw new AssertionError("interval overflow: interval = [" + getInterval() + "S ]");
        }
        // Attempts are spaced by the smaller of the interval and 30 s, and the -1 defaults let a
        // first attempt pass. For example, a 600 s task re-attempts every 30 s after a failure but
        // waits the full 600 s after a success. A clock set back before a stored time also passes.
        boolean should = isEnabled() &&
                (now <= lastRun || (now - lastRun) >= Math.min(interval, TimeUnit.SECONDS.toMillis(30)));
        if (should) {
            if (now < lastSuccess) {
                return true;
            }
            long delta = now - lastSuccess;
            should = delta >= interval;
        }
        return should;
    }

    /**
     * 更新运行时间
     */
    void recordRun(Context context) {
        final String LAST_RUN_KEY = "pref_pre_last_run_time";
        SpUtils.setLong(context, prefKey(LAST_RUN_KEY), System.currentTimeMillis());
    }

    /**
     * 只有任务明确成功才记录
     */
    void recordSuccess(Context context) {
        final String LAST_SUCCESS_KEY = "pref_pre_last_success_time";
        SpUtils.setLong(context, prefKey(LAST_SUCCESS_KEY), System.currentTimeMillis());
    }

    // 按照 id 隔离存储
    String prefKey(String head) {
        return head + "_" + taskId;
    }

    /**
     * 任务是否运行成功
     */
    public abstract boolean isSuccessful();

    /**
     * 任务是否要执行
     */
    public abstract boolean isEnabled();

    /**
     * 多久执行一次，单位秒，从成功执行后算起
     */
    public abstract long getInterval();

}
