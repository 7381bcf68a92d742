/*
 * Builds, registers and checks the SDK's broadcasts with actions prefixed by the host package, so
 * receivers and checks agree on the names. registerReceiver qualifies each plain action before
 * adding it to the filter, and isValidBroadcast accepts any intent aimed at this package whose
 * action carries that prefix.
 */
package com.brarotra.sdk.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Set;

/**
 * The SDK's broadcasts stay inside the host app: actions are qualified with its package.
 */
public class BroadcastHelper {

    public static String qualifyAction(Context context, String action) {
        // With package "com.example.app" and action "closed" this gives "com.example.app/closed".
        return context.getPackageName() + "/" + action;
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, Set<String> actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(qualifyAction(context, action));
        }
        // Registered on the application context, so the receiver is not tied to the screen that
        // asked for it.
        Context app = context.getApplicationContext();
        // The not-exported flag exists from API 33; it keeps broadcasts from other apps away from
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    /**
     * Accepts only a broadcast sent to this app with one of its qualified actions
     */
    public static boolean isValidBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent must name this package explicitly; qualifyAction with "" yields "package/",
        // so any qualified action passes the prefix test.
        return context.getPackageName().equals(intent.getPackage())
                && action != null && action.startsWith(qualifyAction(context, ""));
    }
}
