/*
 * Thin wrappers over android.util.Log: the one-argument calls log under the fixed TAG, and the
 * two-argument d logs under the caller's tag.
 */
package utils;

import android.util.Log;

/** Debug log lines under one tag. */
public final class LogUtils {
    private static final String TAG = "zhuawawa";

    private LogUtils() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
