/*
 * Adds a fifteen-minute expiry and event reporting to an ad. startExpireTimer replaces any running
 * timer with a java.util.Timer whose task, after 900000 ms, posts an EXPIRED message to an
 * ExpireHandler. The handler forwards that message through handleExpireMessage to the subclass's
 * expired(). The handler holds the ad only weakly, so a pending message does not keep a collected
 * ad alive. cancelExpireTimer stops the timer and removes any EXPIRED message that is already
 * queued. reportEvent builds an AdEvent from the session, zone, format, response id and creative
 * id.
 */
package com.brarotra.sdk.common.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brarotra.sdk.internal.event.AdEvent;
import com.brarotra.sdk.internal.event.EventSender;
import com.brarotra.sdk.internal.common.ads.AdData;
import com.brarotra.sdk.internal.server.response.impl.BaseLoadAdSuccessResponse;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This BraroTra object represent an abstract expire ad.
 * BraroTra Expire Ad feature is the ad has an expiration delay.
 * The expired method is called after this expiration delay.
 * This ad delay is 15 minutes.
 * To implement expiration callback use
 * the abstract expired method.
 *
 * @param <T>  The extended object represent the ad data
 * @param <K>  The extended object represent success response
 */
public abstract class BraroTraExpireBaseAd<T extends AdData, K extends BaseLoadAdSuccessResponse> extends BraroTraBaseAd {

    /**
     * This is the handler message code used to notify about the ad object
     * expiration
     */
    public static final int EXPIRED = 0;

    /**
     * The success response from the server
     */
    protected K successResponse;

    /**
     * The current response index
     */
    protected int responseIndex;

    /**
     * The main ad object
     */
    protected T adData;

    /**
     * The current expire timer
     */
    private Timer expireTimer;

    /**
     * The handler in charge to process the expiration
     */
    ExpireHandler expireHandler = new ExpireHandler(this);

    /**
     * Default constructor for BraroTra base expire object
     *
     * @param context the android application context
     * @param zoneId  the id represent the expected ad zone
     */
    public BraroTraExpireBaseAd(Context context, int zoneId) {
        super(context, zoneId);
    }

    /**
     * This method is called when an incoming message from handler arrives.
     *
     * @param msg the handler message
     */
    private void handleExpireMessage(Message msg) {
        switch (msg.what) {
            // Only EXPIRED triggers expired(); any other message code falls through and is
            // ignored.
            case EXPIRED:
                expired();
                break;
        }
    }

    /**
     * This method is called to start the expire timer (15minutes)
     */
    protected void startExpireTimer() {
        // Cancelling first keeps at most one timer per ad, so a restart resets the countdown to
        // the full 900000 ms (15 × 60 × 1000) instead of letting an older timer fire as well.
        cancelExpireTimer();
        expireTimer = new Timer();
        expireTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own background thread. Posting through the handler
                // moves the expired() call onto the handler's Looper thread, which for the
                // no-argument Handler constructor is the thread that created the ad.
                expireHandler.sendEmptyMessage(EXPIRED);
            }
        }, 900000L);
    }

    /**
     * This generic method is called to send a specific event
     * to the event sender.
     *
     * @param baseEvent The event to send
     */
    protected void reportEvent(String baseEvent) {
        // Either id is sent as null when successResponse or adData has not been set yet, so an
        // event can be reported before any load succeeds.
        final String responseId = (successResponse == null) ? null : successResponse.getResponseId();
        final String creativeId = (adData == null) ? null : adData.getCreativeId();
        final AdEvent adEvent = new AdEvent(sessionId, responseId, zoneId,
                getAdFormat(), baseEvent, creativeId, context);
        EventSender.send(adEvent);
    }

    /**
     * Helper method used to stop the expire mechanism if started before.
     */
    protected void cancelExpireTimer() {
        if (expireTimer != null) {
            // cancel stops further runs and purge drops the cancelled task from the timer's queue.
            expireTimer.cancel();
            expireTimer.purge();
            expireTimer = null;
            // This covers a timer that has already fired with its EXPIRED message still waiting in
            // the handler queue, so expired() is not delivered after cancellation.
            expireHandler.removeMessages(EXPIRED);
        }
    }

    /**
     * Indicate if a next response is available
     *
     * @return true if a next response is available
     */
    protected boolean hasNextResponse() {
        // With three ads, index 0 gives 0+1<3, which is true, while index 2 gives 3<3, which is
        // false. successResponse must be non-null here, because its ads list is read directly.
        return (responseIndex + 1 < successResponse.ads.size());
    }

    /**
     * Handle the expiration of internal ad data
     */
    public abstract void expired();


    /**
     * Abstract method called to obtain the current global ad format
     *
     * @return The global current ad format
     */
    protected abstract String getAdFormat();

    /**
     * This internal Handler class is in charge to notify about
     * expiration (via the handleMessage method).
     * This object hold a weak reference on the ad that created it.
     */
    private static class ExpireHandler extends Handler {

        /**
         * The private weak reference of the Ad object
         */
        private final WeakReference<BraroTraExpireBaseAd> adRef;

        /**
         * Default constructor
         *
         * @param ad the ad reference
         */
        public ExpireHandler(BraroTraExpireBaseAd ad) {
            adRef = new WeakReference<BraroTraExpireBaseAd>(ad);
        }

        /**
         * Overridden method called to handle incoming message
         * and to notify the ad in order to expire it
         */
        @Override
        public void handleMessage(Message msg) {
            // If the ad has already been garbage-collected, get() returns null and the message is
            // dropped.
            BraroTraExpireBaseAd ad = adRef.get();
            if (ad != null) {
                ad.handleExpireMessage(msg);
            }
        }
    }
}
