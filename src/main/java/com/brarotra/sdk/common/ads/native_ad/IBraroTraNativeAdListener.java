package com.brarotra.sdk.common.ads.native_ad;

import com.brarotra.sdk.common.ads.FailResponse;

/**
 * Each registered listener is called in registration order. loaded may fire more than once if
 * load() is called on an already loaded ad.
 */
public interface IBraroTraNativeAdListener {

    /**
     * The loaded ad has expired.
     */
    void expired(BraroTraNativeAd ad);

    /**
     * Loading the ad failed.
     *
     * @param failResponse the {@link FailResponse} object
     */
    void failed(BraroTraNativeAd ad, FailResponse failResponse);

    /**
     * An ad has completed preloading content so you can show it now.
     */
    void loaded(BraroTraNativeAd ad);

    /**
     * The ad was clicked.
     *
     * @param ad The {@link BraroTraNativeAd} object on which the event happened.
     */
    void clickUrlOpened(BraroTraNativeAd ad);

    /**
     * The ad was shown.
     *
     * @param ad The {@link BraroTraNativeAd} object on which the event happened.
     */
    void shown(BraroTraNativeAd ad);
}
