package com.brarotra.sdk.internal.server.response.impl;

/**
 * An answer with interstitial entries
 */
public class LoadInterstitialSuccessResponse extends BaseLoadAdSuccessResponse {
}
