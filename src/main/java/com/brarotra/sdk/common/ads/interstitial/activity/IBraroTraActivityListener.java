package com.brarotra.sdk.common.ads.interstitial.activity;

/**
 * Callbacks delivered by BraroTraActivityBroadcastListener. Closed or failed is the last call a
 * listener receives.
 */
public interface IBraroTraActivityListener {
    public void shown();
    public void closed();
    public void clicked();
    public void failed();
}
