/*
 * Callbacks that NativeAdController delivers through its main-thread handler. registerView is the
 * exception: it calls onShow on the calling thread.
 */
package com.brarotra.sdk.internal.common.ads.native_ad.controller;

/**
 * What a native ad controller reports, on the main thread
 */
public interface NativeAdControllerListener {
    void onLoadSuccess(NativeAdController ad);

    void onLoadFailed(NativeAdController ad, String errorMessage);

    void onShow(NativeAdController ad);

    void onClick(NativeAdController ad);

    /**
     * The icon and image callbacks fire both during load() preloading and during a later display
     * download.
     */
    void onIconLoadStart(NativeAdController ad);

    void onImageLoadStart(NativeAdController ad);

    void onIconLoadSuccess(NativeAdController ad);

    void onImageLoadSuccess(NativeAdController ad);

    void onIconLoadFailed(NativeAdController ad);

    void onImageLoadFailed(NativeAdController ad);
}
