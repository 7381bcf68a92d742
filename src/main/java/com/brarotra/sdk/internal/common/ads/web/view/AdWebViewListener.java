/*
 * Callbacks for an AdWebView and its page, all delivered on the main thread. Every method has an
 * empty default, so a listener overrides only what it needs; BraroTraInterstitial, for example,
 * overrides only onLoaded.
 */
package com.brarotra.sdk.internal.common.ads.web.view;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;

import com.brarotra.sdk.internal.common.ads.web.properties.AdOrientation;

import java.net.URI;

/**
 * What an ad web view and its page report, on the main thread; each does nothing unless
 * overridden
 */
public interface AdWebViewListener {
    default void onOpen(String uri) {
    }

    default void onSetOrientationProperties(boolean allowOrientationChange, AdOrientation forceOrientation) {
    }

    default void onResize(int maxWidth, int heightPercent, int widthDp, int heightDp, int closeButtonLocation, boolean allowOffscreen) {
    }

    default void onPlayVideo(String uri) {
    }

    default void onUseCustomClose(boolean useCustomClose) {
    }

    default void onStorePicture(String resolveUri) {
    }

    default void onCreateCalendarEvent(String resolveUri) {
    }

    default boolean onJsAlert(String message, JsResult result) {
        // Returning false lets the WebView show its own alert dialog.
        return false;
    }

    default void onCustomCloseChanged(boolean mayClose) {
    }

    default boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning false lets the WebView handle the console message itself.
        return false;
    }

    /**
     * The page asked to close
     */
    default void onClose() {
    }

    /**
     * The page has finished loading
     */
    default void onLoaded(View view) {
    }

    /**
     * A link tapped in the page was opened in the browser
     */
    default void onClicked(URI uri, boolean newWindow) {
    }
}
