/*
 * Wraps a new AdWebView built from the page's HTML, the debug flag and the listener, so a caller
 * can keep it until the page is ready and show it later. The private constructor leaves preload as
 * the only way to get one.
 */
package com.brarotra.sdk.internal.common.ads.web.view;

import android.content.Context;

import com.brarotra.sdk.internal.common.ads.web.properties.CloseButtonStyle;

/**
 * Loads an ad page ahead of showing it; its listener's onLoaded tells that the page is ready
 */
public class HtmlAdLoader {
    /**
     * Held by the caller and shown once the listener reports the page loaded.
     */
    public final AdWebView webView;

    private HtmlAdLoader(AdWebView webView) {
        this.webView = webView;
    }

    public static HtmlAdLoader preload(Context context, String html, boolean debug,
                                       CloseButtonStyle closeButtonStyle, AdWebViewListener listener) {
        return new HtmlAdLoader(new AdWebView(context, html, debug, listener));
    }
}
