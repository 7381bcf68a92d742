/*
 * Base state shared by ad objects: the Android context, the zone id, a per-session UUID and a
 * volatile status that starts IDLE and becomes DESTROYED in onDestroy. Construction logs a null
 * context but still proceeds, and it always initializes EventSender with whatever context was
 * given. Subclasses call generateSessionId to begin a new session and logIgnoredStatus to record
 * requests refused because of the current status. isDestroyed reads that same status field.
 */
package com.brarotra.sdk.common.ads;

import android.content.Context;

import com.brarotra.sdk.internal.event.EventSender;
import com.brarotra.sdk.internal.util.Logger;
import com.brarotra.sdk.internal.common.ads.AdStatus;

import java.util.UUID;

/**
 * This BraroTra object represent an abstract ad base object.
 * All extended objects define the external ad object we can use.
 */
public abstract class BraroTraBaseAd {

    /**
     * The internal android context
     */
    protected Context context;

    /**
     * The main session id (or the current ad session)
     */
    protected String sessionId;

    /**
     * The expected zone id
     */
    protected int zoneId;

    /**
     * The current status of the ad object
     */
    protected volatile AdStatus status = AdStatus.IDLE;

    /**
     * Default constructor.
     *
     * @param context the android context
     * @param zoneId  the zone id
     */
    public BraroTraBaseAd(Context context, int zoneId) {
        this.context = context;
        if (context == null) {
            Logger.log("context is null!", true);
        }
        // EventSender.init runs on every construction, including when context is null, because the
        // null check above only logs.
        EventSender.init(context);
        this.zoneId = zoneId;
    }

    /**
     * Generate a new session id
     */
    protected void generateSessionId() {
        // Each call replaces the previous id, so events reported afterwards carry the new session
        // id.
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Log that the caller's request is ignored because of the current ad status
     *
     * @param caller the caller
     */
    protected void logIgnoredStatus(String caller) {
        // The caller text is joined in front of the format and status.name() fills the single %s;
        // for example, caller "load" with status IDLE yields "load: Ad status is IDLE, ignoring.".
        final String logMsg = String.format(caller + ": Ad status is %s, ignoring.", status.name());
        Logger.log(logMsg, true);
    }

    /**
     * Indicate if the ad object is destroyed
     *
     * @return the destroyed state
     */
    public boolean isDestroyed() {
        return status == AdStatus.DESTROYED;
    }

    /**
     * This method is called on destroyed event
     */
    public void onDestroy() {
        // The status is set before context is cleared, so isDestroyed already returns true once
        // the reference is gone. Any later subclass event built from context then receives null.
        status = AdStatus.DESTROYED;
        context = null;
        Logger.log("onDestroy");
    }

    /**
     * Set the expected zone id
     *
     * @param zoneId The zone id
     */
    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }
}
