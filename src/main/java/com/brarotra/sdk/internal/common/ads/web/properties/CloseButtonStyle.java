/*
 * Style values for a preloaded page's close button.
 */
package com.brarotra.sdk.internal.common.ads.web.properties;

/**
 * How a preloaded page's own close button looks
 */
public enum CloseButtonStyle {
    NONE
}
