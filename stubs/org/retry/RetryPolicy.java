/*
 * Stand-in for org.retry.RetryPolicy, outside code that no registry serves: the interface its
 * retry loop calls, with only the members this project implements.
 */
package org.retry;

public interface RetryPolicy {

    void onRetry();

    boolean shouldUseBackupChannel();

    void onExecuted(String executeTime, long timestamp);
}
