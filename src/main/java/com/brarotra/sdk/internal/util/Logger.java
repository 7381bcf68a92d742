/*
 * Writes debug-level lines under one tag, which the tests read back through that same tag.
 */
package com.brarotra.sdk.internal.util;

import android.util.Log;

import com.brarotra.sdk.common.BraroTra;

/**
 * The SDK's log
 */
public class Logger {
    private static final String TAG = "BraroTra";

    /**
     * Logs the message in debug mode only
     */
    public static void log(String message) {
        log(message, false);
    }

    /**
     * Logs the message, always when forced, else in debug mode only
     */
    public static void log(String message, boolean force) {
        if (force || BraroTra.isDebugMode()) {
            // String.valueOf turns a null message into "null" instead of passing null on.
            Log.d(TAG, String.valueOf(message));
        }
    }
}
