package com.brarotra.sdk.common.ads.interstitial;

import com.brarotra.sdk.common.ads.FailResponse;

/**
 * This listener is in charge to handle all common interstitial events
 */
public interface IBraroTraInterstitialListener {

    /**
     * Call when interstitial is ready to be shown
     *
     * @param braroTraInterstitial the interstitial object
     */
    void loaded(BraroTraInterstitial braroTraInterstitial);

    /**
     * Call when interstitial fail to load
     *
     * @param braroTraInterstitial the interstitial object
     * @param braroTraError        the fail response (HTTP & request id)
     */
    void failed(BraroTraInterstitial braroTraInterstitial, FailResponse braroTraError);

    /**
     * Call when the interstitial is shown to user
     *
     * @param braroTraInterstitial the interstitial object
     */
    void shown(BraroTraInterstitial braroTraInterstitial);

    /**
     * Call when the interstitial is clicked by user
     *
     * @param braroTraInterstitial the interstitial object
     */
    void clicked(BraroTraInterstitial braroTraInterstitial);

    /**
     * The call when interstitial is closed (by the user)
     *
     * @param braroTraInterstitial the interstitial object
     */
    void closed(BraroTraInterstitial braroTraInterstitial);

    /**
     * Call when interstitial expire
     *
     * @param braroTraInterstitial the interstitial object
     */
    void expired(BraroTraInterstitial braroTraInterstitial);
}
