/*
 * Builds the controller for a server ad entry, accepting only native entries.
 */
package com.brarotra.sdk.internal.common.ads.native_ad.controller;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad.BraroTraNativeAdData;

public class NativeAdControllerFactory {

    /**
     * @throws IllegalArgumentException for an entry type that has no controller
     */
    public static NativeAdController create(BaseAdData data, NativeAdControllerListener listener) {
        // Both checks must pass: the entry must be BraroTraNativeAdData and its type must be
        // "native"; anything else throws.
        if (data instanceof BraroTraNativeAdData && "native".equals(data.type)) {
            return new NativeAdController((BraroTraNativeAdData) data, listener);
        }
        throw new IllegalArgumentException("no controller for ad type " + data.type);
    }
}
