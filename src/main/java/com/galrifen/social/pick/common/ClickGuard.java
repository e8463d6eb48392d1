package com.galrifen.social.pick.common;

import android.os.SystemClock;

/**
 * Lets one tap through per interval, so a fast double tap does not share twice.
 */
public class ClickGuard {

    private static final long MIN_CLICK_INTERVAL = 500L;

    // 0 until the first tap goes through
    private static long lastClickTime;

    public static boolean tryClick() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so setting
        // the clock back cannot block taps.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            // A rejected tap does not move the window.
            return false;
        }
        lastClickTime = now;
        return true;
    }

}
