/*
 * Owns one AdWebView for an ad activity and passes the activity's life cycle and injected scripts
 * to it.
 */
package com.brarotra.sdk.internal.common.ads.web;

import android.content.Context;
import android.view.View;

import com.brarotra.sdk.internal.common.ads.web.view.AdWebView;
import com.brarotra.sdk.internal.common.ads.web.view.AdWebViewListener;

/**
 * Holds the web view that shows an ad page inside an ad activity
 */
public class AdContentController {
    private final AdWebView webView;

    public AdContentController(Context context, String html, boolean debug, AdWebViewListener listener) {
        webView = new AdWebView(context, html, debug, listener);
    }

    public View getView() {
        return webView;
    }

    public void injectJavaScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    /**
     * Pauses the page; a final pause also stops what it loads
     */
    public void pause(boolean finishing) {
        webView.onPause();
        if (finishing) {
            // When the activity is finishing, the page's pending loads are also stopped.
            webView.stopLoading();
        }
    }

    public void resume() {
        webView.onResume();
    }

    public void destroy() {
        webView.destroy();
    }
}
