/*
 * The orientation an ad page requests through the script bridge.
 */
package com.brarotra.sdk.internal.common.ads.web.properties;

/**
 * The orientation that an ad page asks for
 */
public enum AdOrientation {
    PORTRAIT, LANDSCAPE, NONE
}
