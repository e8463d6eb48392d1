/*
 * Implements a retry policy that counts retries within a one-day window stored in
 * "neptuneplus_pref" and, once too many occur, switches to a backup channel for two days. onRetry
 * updates the count under a class-wide lock, while shouldUseBackupChannel only compares the stored
 * deadline with the clock.
 */
package org.welmero.extention;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.bridevo.sharedpref.SharedPref;
import org.retry.RetryPolicy;

public class RetryTracker implements RetryPolicy {

    private static final long retryWindow = TimeUnit.DAYS.toMillis(1);

    /**
     * Retries counted in one window beyond which the next retry turns to the backup channel.
     */
    private static final int maxRetryCount = 3;

    private void incrementRetryCount(Context context, int retryCount) {
        SharedPref.setInt(context, "neptuneplus_pref", "pref_retry_count", retryCount + 1);
    }

    private void resetRetryCount(Context context) {
        SharedPref.setInt(context, "neptuneplus_pref", "pref_retry_count", 1);
    }

    @Override
    public void onRetry() {

        Context context = PlanetNeptune.getContext();

        synchronized (RetryTracker.class) {

            if (!SharedPref.contains(context, "neptuneplus_pref", "pref_retry_timestamp")) {
                SharedPref.setLong(context, "neptuneplus_pref", "pref_retry_timestamp", System.currentTimeMillis());
            }
            long retryTimestamp = SharedPref.getLong(context, "neptuneplus_pref", "pref_retry_timestamp", 0);
            // Inside the window, the stored count goes from 0 to 1, 2, 3 and 4 over four calls.
            // The fifth call sees 4 > 3, sets the backup deadline to now plus two days, and
            // restarts with a count of 1 and no timestamp.
            if ((System.currentTimeMillis() - retryTimestamp) < retryWindow) {
                int retryCount = SharedPref.getInt(context, "neptuneplus_pref", "pref_retry_count", 0);
                if (retryCount > maxRetryCount) {
                    SharedPref.setLong(context, "neptuneplus_pref", "pref_backup_channel",System.currentTimeMillis() + 2 * retryWindow);
                    resetRetryCount(context);
                    SharedPref.remove(context, "neptuneplus_pref", "pref_retry_timestamp");
                } else {
                    incrementRetryCount(context, retryCount);
                }
            } else {
                // An expired window restarts the same way, so the next call stamps a fresh window
                // start.
                resetRetryCount(context);
                SharedPref.remove(context, "neptuneplus_pref", "pref_retry_timestamp");
            }
        }
    }

    @Override
    public boolean shouldUseBackupChannel() {
        Context context = PlanetNeptune.getContext();
        long backupChannelUntil = SharedPref.getLong(context, "neptuneplus_pref", "pref_backup_channel", 0);
        return System.currentTimeMillis() < backupChannelUntil;
    }

    @Override
    public void onExecuted(String executeTime, long timestamp){

    }
}
