/*
 * Shows a long toast only when a context is given and debug mode is on; otherwise it does nothing.
 */
package com.brarotra.sdk.internal.util;

import android.content.Context;
import android.widget.Toast;

import com.brarotra.sdk.common.BraroTra;

/**
 * A toast shown to the developer in debug mode only
 */
public class DebugToast {

    public static void show(Context context, String message) {
        if (context != null && BraroTra.isDebugMode()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
