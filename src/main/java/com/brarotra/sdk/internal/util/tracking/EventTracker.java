/*
 * Keeps one instance for the whole process and posts an id and its type to the server's /track
 * path through EventSender.post.
 */
package com.brarotra.sdk.internal.util.tracking;

import android.content.Context;

import com.brarotra.sdk.internal.event.EventSender;

/**
 * Calls the ad server's tracking endpoint for a request or a beacon id
 */
public class EventTracker {
    /**
     * Made once by getInstance; SdkTestBase clears it through reflection before each test.
     */
    private static EventTracker instance;
    private final Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is kept, as its application context; later contexts
            // are ignored.
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void track(String id, String type) {
        // track("r1", "request") posts "id=r1&type=request" to /track.
        EventSender.post(context, "/track", "id", id, "type", type);
    }
}
