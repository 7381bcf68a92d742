/*
 * Holds the fields of one ad event, all fixed at construction, for EventSender.send to post as a
 * form.
 */
package com.brarotra.sdk.internal.event;

import android.content.Context;

/**
 * One event of an ad's life, reported to the ad server
 */
public class AdEvent {
    public final String sessionId;
    public final String responseId;
    public final int zoneId;
    public final String adFormat;
    public final String event;
    public final String creativeId;
    /**
     * The host app's package
     */
    public final String app;

    public AdEvent(String sessionId, String responseId, int zoneId, String adFormat, String event,
                   String creativeId, Context context) {
        this.sessionId = sessionId;
        this.responseId = responseId;
        this.zoneId = zoneId;
        this.adFormat = adFormat;
        this.event = event;
        this.creativeId = creativeId;
        // A null context leaves app null, and EventSender.post then sends it as an empty value
        // instead of failing.
        this.app = context == null ? null : context.getPackageName();
    }
}
