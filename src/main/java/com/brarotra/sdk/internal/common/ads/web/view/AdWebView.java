/*
 * A WebView for an ad page loaded from an HTML string. Its WebViewClient reports the end of the
 * page load and sends every navigation to an external app instead of the view. Its WebChromeClient
 * hands alerts and console lines to the listener. The "brarotra" script bridge receives the page's
 * calls on the bridge thread and posts them to the listener on the main thread.
 */
package com.brarotra.sdk.internal.common.ads.web.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarotra.sdk.internal.common.ads.web.properties.AdOrientation;

import java.net.URI;
import java.util.Locale;

/**
 * A web view that shows an ad page and reports to its listener: the page's load, a tapped link
 * (opened in the browser), alerts and console lines, and the page's own calls through the script
 * bridge "brarotra".
 */
public class AdWebView extends WebView {
    public static final String BRIDGE_NAME = "brarotra";
    private final AdWebViewListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdWebView(Context context, String html, boolean debug, AdWebViewListener listener) {
        super(context);
        this.listener = listener;
        // JavaScript must be on for the page and the bridge to work.
        getSettings().setJavaScriptEnabled(true);
        // This setting is static in WebView, so it applies to every web view in the app.
        WebView.setWebContentsDebuggingEnabled(debug);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for every page that finishes loading in this view, not only the first.
                listener.onLoaded(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // FLAG_ACTIVITY_NEW_TASK is added because the view's context need not be an
                // Activity.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                listener.onClicked(URI.create(url), false);
                // Returning true keeps the ad page in place; newWindow is always reported as false
                // here.
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return listener.onJsAlert(message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return listener.onConsoleMessage(consoleMessage);
            }
        });
        // Exposes Bridge to the page's scripts as window.brarotra.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        // A null base URL loads the HTML as a page with no origin of its own.
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * The page's calls, which come on the script's thread and reach the listener on the main one
     */
    public class Bridge {
        @JavascriptInterface
        public void close() {
            // Bridge methods run on the WebView's bridge thread, so each call is posted to the
            // main thread before it reaches the listener.
            mainHandler.post(listener::onClose);
        }

        @JavascriptInterface
        public void resize(int maxWidth, int heightPercent, int widthDp, int heightDp, int closeButtonLocation, boolean allowOffscreen) {
            mainHandler.post(() -> listener.onResize(maxWidth, heightPercent, widthDp, heightDp, closeButtonLocation, allowOffscreen));
        }

        @JavascriptInterface
        public void useCustomClose(boolean useCustomClose) {
            mainHandler.post(() -> listener.onUseCustomClose(useCustomClose));
        }

        @JavascriptInterface
        public void customCloseChanged(boolean mayClose) {
            mainHandler.post(() -> listener.onCustomCloseChanged(mayClose));
        }

        @JavascriptInterface
        public void open(String uri) {
            mainHandler.post(() -> listener.onOpen(uri));
        }

        @JavascriptInterface
        public void playVideo(String uri) {
            mainHandler.post(() -> listener.onPlayVideo(uri));
        }

        @JavascriptInterface
        public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
            // Locale.ROOT keeps "portrait" mapping to "PORTRAIT" in every locale; in Turkish, "i"
            // would upper-case to a dotted İ and match no value. An unknown name throws here on
            // the bridge thread, and nothing is posted.
            AdOrientation orientation = AdOrientation.valueOf(forceOrientation.toUpperCase(Locale.ROOT));
            mainHandler.post(() -> listener.onSetOrientationProperties(allowOrientationChange, orientation));
        }

        @JavascriptInterface
        public void storePicture(String uri) {
            mainHandler.post(() -> listener.onStorePicture(uri));
        }

        @JavascriptInterface
        public void createCalendarEvent(String uri) {
            mainHandler.post(() -> listener.onCreateCalendarEvent(uri));
        }
    }
}
