/*
 * Wraps one ad zone's native ad. load() asks BraroTraService for a list of ad entries, and
 * LoadCallback stores the reply. loadNextAd then walks the entries in order, building a
 * NativeAdController for each through NativeAdControllerFactory until one of them reports success.
 * Controller callbacks are counted only when they come from the current controller; they move the
 * inherited status through LOADING, LOADED and SHOWING back to IDLE, and the notify methods pass
 * each change on to the registered listeners. The content getters and view-binding methods forward
 * to the current controller and swallow any throwable.
 */
package com.brarotra.sdk.common.ads.native_ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.BraroTraExpireBaseAd;
import com.brarotra.sdk.common.server.BraroTraService;
import com.brarotra.sdk.internal.util.DebugToast;
import com.brarotra.sdk.internal.util.Logger;
import com.brarotra.sdk.internal.util.ManifestUtils;
import com.brarotra.sdk.internal.util.tracking.EventTracker;
import com.brarotra.sdk.internal.common.ads.AdStatus;
import com.brarotra.sdk.internal.common.ads.native_ad.controller.NativeAdController;
import com.brarotra.sdk.internal.common.ads.native_ad.controller.NativeAdControllerFactory;
import com.brarotra.sdk.internal.common.ads.native_ad.controller.NativeAdControllerListener;
import com.brarotra.sdk.internal.server.callback.ServerCallback;
import com.brarotra.sdk.internal.server.request.impl.data.LoadAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;
import com.brarotra.sdk.internal.server.response.impl.ErrorResponse;
import com.brarotra.sdk.internal.server.response.impl.LoadNativeSuccessResponse;

import java.util.LinkedHashSet;
import java.util.Set;

public class BraroTraNativeAd
        extends BraroTraExpireBaseAd<NativeAdController, LoadNativeSuccessResponse> {

    /**
     * Listeners are called in the order they were added, and adding the same listener twice has no
     * effect; a callback must not add or remove listeners while the notify loop is iterating, or
     * the iterator throws ConcurrentModificationException.
     */
    private Set<IBraroTraNativeAdListener> listeners = new LinkedHashSet<IBraroTraNativeAdListener>();

    public BraroTraNativeAd(Context context, int zoneId) {
        super(context, zoneId);

        // A missing service declaration is only logged and shown as a debug toast; construction
        // still completes, and load() will still call BraroTraService.
        if (!ManifestUtils.isServiceDeclared(context, "com.brarotra.sdk.common.server.BraroTraService")) {
            String message = "com.brarotra.sdk.common.server.BraroTraService is not implemented " +
                    "in AndroidManifest.xml";
            Logger.log(message, true);
            DebugToast.show(context, message);
        }
    }

    // Tries the next ad of the server response; reports a failure when none is left.
    private void loadNextAd(final String errorMessage) {
        // handleSuccess resets responseIndex to -1, so the first call here advances it to entry 0,
        // the next to 1, and so on; the reply stays LOADING while entries remain.
        if (status == AdStatus.LOADING && hasNextResponse()) {
            ++responseIndex;
            // The no-argument Handler binds to the calling thread's Looper, so the timeout task
            // runs on the same thread that started this attempt.
            final Handler handler = new Handler();
            final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    reportEvent("m_load_failed_timeout");
                    loadNextAd("timeout");
                }
            };
            try {
                BaseAdData data = successResponse.ads.get(responseIndex);
                if (data instanceof BraroTraNativeAdData) {
                    // A blocked entry is recorded as a request and ends the whole load as failed
                    // with the previous error message; no later entry is tried.
                    if (((BraroTraNativeAdData)data).blocked) {
                        EventTracker.getInstance(context).track(
                                data.requestId,
                                "request");
                        notifyFailed(new FailResponse(
                                errorMessage, successResponse.getRequestId(), FailResponse.DEFAULT_STATUS_CODE));
                        return;
                    }
                }
                // If the controller neither succeeds nor fails within 15000 ms, the next entry is
                // tried. Success, failure and a throw remove this task so it cannot fire afterwards.
                handler.postDelayed(timeoutTask, 15000);

                // The controller of an entry that failed or timed out is dropped before the next.
                if (adData != null) {
                    adData.destroy();
                }
                // The listener below is shared by every callback of this controller; each method
                // first checks ad == adData, so a late callback from a controller that was already
                // replaced is ignored.
                adData = NativeAdControllerFactory.create(
                        data, new NativeAdControllerListener() {

                            @Override
                            public void onLoadSuccess(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_load_success");
                                    handler.removeCallbacks(timeoutTask);
                                    notifyLoaded();
                                }
                            }

                            @Override
                            public void onLoadFailed(NativeAdController ad, String errorMessage) {
                                if (ad == adData) {
                                    reportEvent("m_load_failed");
                                    handler.removeCallbacks(timeoutTask);
                                    Logger.log(String.format("preload failed: %s", errorMessage));
                                    loadNextAd(errorMessage);
                                }
                            }

                            @Override
                            public void onShow(NativeAdController ad) {
                                // The show event and the beacon are sent on every onShow from the
                                // current controller, but notifyShown only tells listeners while
                                // the status is LOADED, so a repeated show reaches them once.
                                if (ad == adData) {
                                    reportEvent("show");
                                    if (ad != null && context != null) {
                                        EventTracker.getInstance(context).track(
                                                ad.info.beaconId, "beacon");
                                    }
                                    notifyShown();
                                }
                            }

                            @Override
                            public void onClick(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("click");
                                    notifyClicked();
                                }
                            }

                            @Override
                            public void onIconLoadStart(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_icon_load_start");
                                }
                            }

                            @Override
                            public void onImageLoadStart(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_image_load_start");
                                }
                            }

                            @Override
                            public void onIconLoadSuccess(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_icon_load_success");
                                }
                            }

                            @Override
                            public void onImageLoadSuccess(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_image_load_success");
                                }
                            }

                            @Override
                            public void onIconLoadFailed(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_icon_load_failed");
                                }
                            }

                            @Override
                            public void onImageLoadFailed(NativeAdController ad) {
                                if (ad == adData) {
                                    reportEvent("m_image_load_failed");
                                }
                            }
                        });
                // The controller is assigned to adData before load starts, so callbacks fired
                // synchronously inside load already pass the ad == adData check.
                Logger.log(String.format("preload %s", adData.getId()));
                reportEvent("m_load_start");
                adData.load(context);
            } catch (Throwable e) {
                handler.removeCallbacks(timeoutTask);
                e.printStackTrace();
                Logger.log(e.getMessage(), true);
                reportEvent("m_load_not_implemented");
                loadNextAd(e.getMessage());
            }
        } else {
            // Reached when loading was abandoned or no entries are left; for example, if entry 0
            // fails with "no fill" and entry 1 times out, the listeners receive "timeout".
            notifyFailed(new FailResponse(
                    errorMessage, successResponse.getRequestId(), FailResponse.DEFAULT_STATUS_CODE));
        }
    }

    private void notifyLoaded() {
        // LOADED is accepted as well as LOADING, so calling load() on an already loaded ad fires
        // loaded again and restarts the expiry timer.
        if (!isDestroyed() && (status == AdStatus.LOADING || status == AdStatus.LOADED)) {
            if (adData != null && context != null) {
                Logger.log(String.format("loaded %s", adData.getId()));
                EventTracker.getInstance(context).track(
                        adData.info.requestId, "request");
            }
            // The status is set before listeners are called, so a listener that calls displayIcon
            // or displayImage from loaded already passes their status check.
            this.status = AdStatus.LOADED;
            startExpireTimer();
            for (IBraroTraNativeAdListener listener : listeners) {
                listener.loaded(this);
            }
        }
    }

    private void notifyShown() {
        // Showing cancels expiry: once SHOWING, the ad cannot expire and can only go back to
        // loading through load().
        if (!isDestroyed() && status == AdStatus.LOADED) {
            this.status = AdStatus.SHOWING;
            cancelExpireTimer();
            for (IBraroTraNativeAdListener listener : listeners) {
                listener.shown(this);
            }
        }
    }

    private void notifyClicked() {
        // Clicks reach listeners only after a show has been reported.
        if (!isDestroyed() && status == AdStatus.SHOWING) {
            for (IBraroTraNativeAdListener listener : listeners) {
                listener.clickUrlOpened(this);
            }
        }
    }

    private void notifyExpired() {
        // Expiry returns the ad to IDLE, so the next load() starts a fresh server request.
        if (!isDestroyed() && status == AdStatus.LOADED) {
            reportEvent("expire");
            this.status = AdStatus.IDLE;
            for (IBraroTraNativeAdListener listener : listeners) {
                listener.expired(this);
            }
        }
    }

    private void notifyFailed(FailResponse failResponse) {
        // Failures are reported only while loading; a late failure after LOADED, or after
        // onCancelled reset the status to IDLE, is dropped.
        if (!isDestroyed() && status == AdStatus.LOADING) {
            this.status = AdStatus.IDLE;
            for (IBraroTraNativeAdListener listener : listeners) {
                listener.failed(this, failResponse);
            }
        }
    }

    /**
     * Listeners can be added at any time; one added after loaded has fired is not called
     * retroactively unless load() is called again while LOADED.
     */
    public void addListener(IBraroTraNativeAdListener listener) {
        this.listeners.add(listener);
    }

    public void displayIcon(ImageView container) {
        // Drawing is allowed only once a controller has loaded; in any other status the call is
        // logged and nothing is drawn.
        if (status == AdStatus.LOADED || status == AdStatus.SHOWING) {
            try {
                if (adData != null) {
                    adData.displayIcon(container);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            logIgnoredStatus("displayIcon");
        }
    }

    public void displayImage(ImageView container) {
        if (status == AdStatus.LOADED || status == AdStatus.SHOWING) {
            try {
                if (adData != null) {
                    adData.displayImage(container);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            logIgnoredStatus("displayImage");
        }
    }

    @Override
    protected String getAdFormat() {
        return "native";
    }

    @Override
    public void expired() {
        notifyExpired();
    }

    /**
     * This and the getters below return null, or 0f for the rating, when there is no controller or
     * the controller throws, so callers must handle missing content.
     */
    public String getCta() {
        try {
            if (adData != null) {
                return adData.getCta();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getIcon() {
        try {
            if (adData != null) {
                return adData.getIcon();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getIconUrl() {
        try {
            if (adData != null) {
                return adData.getIconUrl();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getImage() {
        try {
            if (adData != null) {
                return adData.getImage();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getImageUrl() {
        try {
            if (adData != null) {
                return adData.getImageUrl();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public float getRating() {
        try {
            if (adData != null) {
                return adData.getRating();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0f;
    }

    public String getText() {
        try {
            if (adData != null) {
                return adData.getText();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTitle() {
        try {
            if (adData != null) {
                return adData.getTitle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void load() {
        // A new load is accepted from IDLE or SHOWING; from LOADED it only repeats the loaded
        // callbacks, and from LOADING the call is logged and ignored.
        if (status == AdStatus.IDLE || status == AdStatus.SHOWING) {
            generateSessionId();
            // The status must be LOADING before the null-context check, because notifyFailed only
            // reports while LOADING.
            this.status = AdStatus.LOADING;
            if (adData != null) {
                try {
                    adData.destroy();
                    adData = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                    Logger.log(e.getMessage(), true);
                }
            }
            reportEvent("load");
            if (context == null) {
                // No server request was made here, so the failure carries request id 0.
                notifyFailed(new FailResponse("NULL context", 0, FailResponse.DEFAULT_STATUS_CODE));
                return;
            }
            // The request carries only the zone id given to the constructor; the reply is handled
            // by LoadCallback on this instance.
            LoadAdData loadAdData = new LoadAdData(zoneId);
            BraroTraService.loadNativeAd(context, loadAdData, new LoadCallback());
        } else {
            logIgnoredStatus("load");
            if (status == AdStatus.LOADED) {
                notifyLoaded();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * The flag is only forwarded to an existing controller; load() clears the controller and a new
     * one appears only once an entry is tried, so a call made before that is lost.
     */
    public void preloadIcon(boolean enabled) {
        if (adData != null) {
            adData.preloadIcon(enabled);
        }
    }

    public void preloadImage(boolean enabled) {
        if (adData != null) {
            adData.preloadImage(enabled);
        }
    }

    /**
     * register_view is reported on every call, and register_view_failed is reported as well when
     * there is no controller or it throws.
     */
    public void registerView(View content) {
        try {
            reportEvent("register_view");
            if (adData != null) {
                adData.registerView(content);
            } else {
                reportEvent("register_view_failed");
            }
        } catch (Throwable e) {
            reportEvent("register_view_failed");
            e.printStackTrace();
        }
    }

    public void removeListener(IBraroTraNativeAdListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Like registerView, this is a no-op until a controller exists, and any throwable is only
     * printed.
     */
    public void unregisterView(View content) {
        try {
            if (adData != null) {
                adData.unregisterView(content);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the server reply for one load() call and feeds it into loadNextAd or notifyFailed.
     */
    private class LoadCallback extends ServerCallback {

        @Override
        public void onCancelled() {
            status = AdStatus.IDLE;
        }

        @Override
        public void onOtherResponse(BaseResponse response) {}

        @Override
        public void onError(BaseResponse response) {
            handleError((ErrorResponse)response);
        }

        @Override
        public void onSuccess(BaseResponse response) {
            handleSuccess((LoadNativeSuccessResponse)response);
        }

        public void handleError(ErrorResponse errorResponse) {
            reportEvent("load_failed");
            notifyFailed(new FailResponse(errorResponse.responseString,
                    errorResponse.getRequestId(), errorResponse.statusCode));
        }

        public void handleSuccess(LoadNativeSuccessResponse successResponse) {
            if (!isDestroyed()) {
                // The reply is stored on the outer instance because loadNextAd reads
                // successResponse.ads and its request id from there.
                BraroTraNativeAd.this.successResponse = successResponse;
                responseIndex = -1;
                reportEvent("loaded");
                // "EMPTY" is only the error message reported when the reply has no entries left to
                // try.
                loadNextAd("EMPTY");
            }
        }
    }
}
