package alex.core;

import android.util.Log;

public class ErrorLogger {

    /**
     * Both methods log under this tag: warnings for parameter values, errors for sends.
     */
    private static final String TAG = "Alex";

    /**
     * Notes an oversized parameter value: 1 for a long one, 2 for one replaced by its marker.
     */
    public static void log(int code) {
        Log.w(TAG, "parameter value error " + code);
    }

    /**
     * Notes a failed send: 3 for a queued one, 4 for an immediate one.
     */
    public static void report(int code) {
        Log.e(TAG, "event send error " + code);
    }
}
