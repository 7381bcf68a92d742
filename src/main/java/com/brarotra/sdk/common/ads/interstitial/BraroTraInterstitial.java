/*
 * Loads and shows a full-screen ad for one zone. load() asks BraroTraService for the zone's ads
 * and gets the answer on the main thread. loadNextAd then tries the entries in order. A video
 * entry counts as loaded at once. An HTML entry is preloaded in a web view with a 15-second
 * timeout that moves on to the next entry. show() starts BraroTraActivity or
 * BraroTraVideoActivity, and their events come back through ActivityListener. All transitions
 * check the shared status field, so a late callback that finds the ad in another state does
 * nothing.
 */
package com.brarotra.sdk.common.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.brarotra.sdk.common.ads.BraroTraExpireBaseAd;
import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraVideoActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.common.server.BraroTraService;
import com.brarotra.sdk.internal.common.ads.AdStatus;
import com.brarotra.sdk.internal.common.ads.web.view.AdWebViewListener;
import com.brarotra.sdk.internal.common.ads.web.view.HtmlAdLoader;
import com.brarotra.sdk.internal.server.callback.ServerCallback;
import com.brarotra.sdk.internal.server.request.impl.data.LoadAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial.BraroTraInterstitialAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadInterstitialSuccessResponse;
import com.brarotra.sdk.internal.util.Logger;
import com.brarotra.sdk.internal.util.tracking.EventTracker;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Full screen ad that loads a server response and tries its entries one by one: an HTML entry is
 * loaded once its page has loaded, a video entry at once. State moves IDLE to LOADING to LOADED
 * to SHOWING, and back to IDLE on failure, expiry or close.
 */
public class BraroTraInterstitial
        extends BraroTraExpireBaseAd<BraroTraInterstitialAdData, LoadInterstitialSuccessResponse> {

    /**
     * Listeners are called in the order they were added, and adding the same listener twice still
     * calls it once.
     */
    private final Set<IBraroTraInterstitialListener> listeners = new LinkedHashSet<>();
    /**
     * Runs the per-entry timeout on the main thread; onDestroy clears every task still pending on
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The page of the current HTML entry, loading ahead of show
     */
    HtmlAdLoader htmlLoader;

    public BraroTraInterstitial(Context context, int zoneId) {
        super(context, zoneId);
    }

    public void addListener(IBraroTraInterstitialListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IBraroTraInterstitialListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a request from IDLE; ignored in any other state
     */
    public void load() {
        // A second load while LOADING, LOADED or SHOWING is dropped, so there is only ever one
        // request in flight.
        if (status != AdStatus.IDLE) {
            logIgnoredStatus("load");
            return;
        }
        generateSessionId();
        // Status must be LOADING before the context check, because notifyFailed only reports from
        // LOADING or SHOWING and moves the ad back to IDLE.
        status = AdStatus.LOADING;
        reportEvent("load");
        if (context == null) {
            notifyFailed(new FailResponse("NULL context", 0, FailResponse.DEFAULT_STATUS_CODE));
            return;
        }
        BraroTraService.loadInterstitialAd(context, new LoadAdData(zoneId), new ServerCallback() {
            @Override
            public void onCancelled() {
                // A cancelled request returns to IDLE without calling any listener.
                status = AdStatus.IDLE;
            }

            @Override
            public void onOtherResponse(BaseResponse response) {}

            @Override
            public void onError(BaseResponse response) {
                reportEvent("load_failed");
                notifyFailed(new FailResponse(response.responseString, response.getRequestId(), response.statusCode));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A response that arrives after destroy is dropped.
                if (!isDestroyed()) {
                    successResponse = (LoadInterstitialSuccessResponse) response;
                    // Starting at -1 makes the first ++responseIndex in loadNextAd pick entry 0.
                    responseIndex = -1;
                    reportEvent("loaded");
                    // "EMPTY" becomes the failure message when the response has no entry to try.
                    loadNextAd("EMPTY");
                }
            }
        });
    }

    // Tries the next entry of the server response; reports a failure when none is left.
    private void loadNextAd(String errorMessage) {
        // The previous entry's page is destroyed before the next entry is tried, so only one
        // preloaded web view exists at a time.
        destroyHtmlLoader();
        if (status != AdStatus.LOADING || !hasNextResponse()) {
            // The message is that of the last attempt: "EMPTY" when there were no entries,
            // "timeout" when the last entry timed out.
            notifyFailed(new FailResponse(errorMessage, successResponse.getRequestId(), FailResponse.DEFAULT_STATUS_CODE));
            return;
        }
        final BraroTraInterstitialAdData data =
                (BraroTraInterstitialAdData) successResponse.ads.get(++responseIndex);
        adData = data;
        reportEvent("m_load_start");
        // A video entry is not preloaded and gets no timeout; it moves straight to LOADED.
        if (data.videoUrl != null) {
            notifyLoaded();
            return;
        }
        // An entry whose page has not loaded in 15000 ms gives way to the next one.
        final Runnable timeoutTask = () -> {
            reportEvent("m_load_failed_timeout");
            // A timeout on entry 0 tries entry 1; if entry 0 was the last entry, this call fails
            // the load with "timeout".
            loadNextAd("timeout");
        };
        handler.postDelayed(timeoutTask, 15000);
        htmlLoader = BraroTraActivity.preLoadHtml(context, data.html, data.debug, new AdWebViewListener() {
            @Override
            public void onLoaded(View view) {
                // Ignores a page that finishes after its entry was replaced. For example, entry
                // 0's page loads after 16 s while entry 1 is the current adData.
                if (data == adData) {
                    handler.removeCallbacks(timeoutTask);
                    reportEvent("m_load_success");
                    // notifyLoaded checks for LOADING, so a repeated onLoaded after LOADED changes
                    // nothing.
                    notifyLoaded();
                }
            }
        });
    }

    private void destroyHtmlLoader() {
        if (htmlLoader != null) {
            htmlLoader.webView.destroy();
            htmlLoader = null;
        }
    }

    /**
     * Shows the loaded ad in its activity; ignored unless LOADED
     */
    public void show() {
        // Needs LOADED; a second show while SHOWING is dropped.
        if (isDestroyed() || status != AdStatus.LOADED) {
            logIgnoredStatus("show");
            return;
        }
        status = AdStatus.SHOWING;
        cancelExpireTimer();
        // The preloaded web view is released here; the activity receives adData, not this view.
        destroyHtmlLoader();
        IBraroTraActivityListener activityListener = new ActivityListener();
        if (adData.videoUrl != null) {
            BraroTraVideoActivity.start(context, adData.videoUrl, activityListener);
        } else {
            BraroTraActivity.start(context, adData, activityListener);
        }
    }

    private void notifyLoaded() {
        if (!isDestroyed() && status == AdStatus.LOADING) {
            Logger.log(String.format("loaded %s", adData.requestId));
            EventTracker.getInstance(context).track(adData.requestId, "request");
            status = AdStatus.LOADED;
            // From LOADED the expire timer may call expired(), which puts the ad back to IDLE.
            startExpireTimer();
            for (IBraroTraInterstitialListener listener : listeners) {
                listener.loaded(this);
            }
        }
    }

    private void notifyFailed(FailResponse failResponse) {
        // Only a running load, or a show, can fail.
        if (!isDestroyed() && (status == AdStatus.LOADING || status == AdStatus.SHOWING)) {
            // Returning to IDLE lets the caller start a new load after a failure.
            status = AdStatus.IDLE;
            for (IBraroTraInterstitialListener listener : listeners) {
                listener.failed(this, failResponse);
            }
        }
    }

    @Override
    public void expired() {
        // Only a loaded ad that has not been shown can expire; a showing ad had its timer
        // cancelled in show().
        if (!isDestroyed() && status == AdStatus.LOADED) {
            reportEvent("expire");
            status = AdStatus.IDLE;
            for (IBraroTraInterstitialListener listener : listeners) {
                listener.expired(this);
            }
        }
    }

    @Override
    protected String getAdFormat() {
        return "interstitial";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelExpireTimer();
        // The null token removes every task posted to this handler, including a pending entry
        // timeout.
        handler.removeCallbacksAndMessages(null);
        destroyHtmlLoader();
    }

    /**
     * Turns what the ad activity reports into the listeners' calls
     */
    private class ActivityListener implements IBraroTraActivityListener {
        @Override
        public void shown() {
            // Events that arrive after close, failure or destroy find another status and are
            // dropped.
            if (!isDestroyed() && status == AdStatus.SHOWING) {
                reportEvent("show");
                EventTracker.getInstance(context).track(adData.beaconId, "beacon");
                for (IBraroTraInterstitialListener listener : listeners) {
                    listener.shown(BraroTraInterstitial.this);
                }
            }
        }

        @Override
        public void clicked() {
            if (!isDestroyed() && status == AdStatus.SHOWING) {
                reportEvent("click");
                for (IBraroTraInterstitialListener listener : listeners) {
                    listener.clicked(BraroTraInterstitial.this);
                }
            }
        }

        @Override
        public void closed() {
            if (!isDestroyed() && status == AdStatus.SHOWING) {
                reportEvent("close");
                // Closing returns to IDLE, so the same object can load again.
                status = AdStatus.IDLE;
                for (IBraroTraInterstitialListener listener : listeners) {
                    listener.closed(BraroTraInterstitial.this);
                }
            }
        }

        @Override
        public void failed() {
            reportEvent("show_failed");
            // notifyFailed only acts while SHOWING, so a failure reported after close is dropped.
            notifyFailed(new FailResponse("show failed", successResponse.getRequestId(), FailResponse.DEFAULT_STATUS_CODE));
        }
    }
}
