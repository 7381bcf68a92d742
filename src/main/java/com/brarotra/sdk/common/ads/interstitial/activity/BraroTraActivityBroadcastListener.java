/*
 * Routes ad activity broadcasts to registered IBraroTraActivityListener callbacks by id. The first
 * getInstance call creates one shared instance and registers it for all four actions. addListener
 * stores a listener under a fresh integer id, which the sender must put in the EXTRA_ID extra.
 * onReceive validates the broadcast, looks the listener up by that id, and calls shown, clicked,
 * closed or failed according to the qualified action, dropping the listener after closed or
 * failed. Id assignment and all map access happen while holding the listeners map lock.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarotra.sdk.internal.util.BroadcastHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BraroTraActivityBroadcastListener extends BroadcastReceiver {
    private static volatile BraroTraActivityBroadcastListener instance;
    public static BraroTraActivityBroadcastListener getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the inner check stops two threads from both creating and registering one.
        if (instance == null) {
            synchronized (BraroTraActivityBroadcastListener.class) {
                if (instance == null) {
                    instance = new BraroTraActivityBroadcastListener();
                    // Registration happens only when the instance is created, using the context of
                    // that first call; later calls register nothing.
                    BroadcastHelper.registerReceiver(context, instance, allActions);
                }
            }
        }
        return instance;
    }

    public static final String ACTION_SHOWN = "com.brarotra.sdk.common.ads.interstitial.activity.shown";
    public static final String ACTION_CLICKED = "com.brarotra.sdk.common.ads.interstitial.activity.clicked";
    public static final String ACTION_CLOSED = "com.brarotra.sdk.common.ads.interstitial.activity.closed";
    public static final String ACTION_FAILED = "com.brarotra.sdk.common.ads.interstitial.activity.failed";
    private final static String CLASS_NAME = BraroTraActivityBroadcastListener.class.getName();
    public static final String EXTRA_ID = CLASS_NAME + ".id";

    /**
     * Filled once in the static block with the four unqualified action names that getInstance
     * registers for.
     */
    public static Set<String> allActions = new HashSet<>();

    static {
        allActions.add(ACTION_SHOWN);

        allActions.add(ACTION_CLICKED);

        allActions.add(ACTION_CLOSED);

        allActions.add(ACTION_FAILED);
    }

    /**
     * lock for both this.listeners and this.nextId
     */
    private final Map<Integer, IBraroTraActivityListener> listeners = new HashMap<>();
    /**
     * Starts at 0 and only grows, so each addListener call gets a distinct id until the int wraps.
     */
    private Integer nextId = 0;

    /**
     * Add a single instance of the given BraroTraActivityListener and return the listener id which
     * is sent back in the broadcast intent's EXTRA_ID extra. Failed/Closed events remove the
     * listener after broadcasting.
     */
    public int addListener(IBraroTraActivityListener braroTraActivityListener) {
        synchronized (listeners) {
            listeners.put(nextId, braroTraActivityListener);
            // Post-increment returns the id just stored: the first call returns 0 and leaves
            // nextId at 1.
            return nextId++;
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isValidBroadcast(context, intent)) {
            return;
        }

        Bundle extras = intent.getExtras();
        // A broadcast without an id cannot be matched to a listener, so it is dropped.
        if (extras == null || !extras.containsKey(EXTRA_ID)) {
            return;
        }

        // -1 comes back only when the extra exists but is not an int; addListener does not hand
        // out -1 before wrapping, so such a broadcast finds no listener.
        int id = extras.getInt(EXTRA_ID, -1);
        String action = intent.getAction();

        synchronized (listeners) {
            IBraroTraActivityListener listener = listeners.get(id);
            if (listener != null) {
                boolean shouldRemove = false;
                // Actions are compared in their qualified form for this context; an unknown action
                // calls nothing and keeps the listener.
                if (BroadcastHelper.qualifyAction(context, ACTION_SHOWN).equals(action)) {
                    listener.shown();
                } else if (BroadcastHelper.qualifyAction(context, ACTION_CLICKED).equals(action)) {
                    listener.clicked();
                } else if (BroadcastHelper.qualifyAction(context, ACTION_CLOSED).equals(action)) {
                    shouldRemove = true;
                    listener.closed();
                } else if (BroadcastHelper.qualifyAction(context, ACTION_FAILED).equals(action)) {
                    shouldRemove = true;
                    listener.failed();
                }

                // Removal comes after the callback has returned, so a repeated closed or failed
                // broadcast for the same id finds nothing.
                if (shouldRemove) {
                    listeners.remove(id);
                }
            }
        }
    }
}
