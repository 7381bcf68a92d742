/*
 * Checks an interstitial's load, expiry, show, clicks, closing and video playback. The load helper
 * finishes an HTML entry's page by hand, since loaded comes only after that; the show helper
 * checks which activity show started and builds it. child finds views by type in that activity's
 * layout, so each test can act on the page, the close button or the video.
 */
package com.brarotra.sdk.common.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.brarotra.sdk.SdkTestBase;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraVideoActivity;
import com.brarotra.sdk.internal.common.ads.web.view.AdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends SdkTestBase {

    /**
     * Waits for either the page loader or a callback: an HTML entry makes a loader and a video
     * entry gives a callback.
     */
    private BraroTraInterstitial load(int zoneId) throws InterruptedException {
        BraroTraInterstitial ad = new BraroTraInterstitial(app, zoneId);
        ad.addListener(this);
        ad.load();
        startService();
        await(() -> ad.htmlLoader != null || !calls.isEmpty());
        if (ad.htmlLoader != null) {
            // An HTML entry gives no callback before its page has loaded.
            assertTrue(calls.isEmpty());
            // Finishing the page is what gives loaded.
            shadowOf(ad.htmlLoader.webView).getWebViewClient().onPageFinished(ad.htmlLoader.webView, null);
        }
        return ad;
    }

    private <T extends Activity> T show(BraroTraInterstitial ad, Class<T> type) {
        ad.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started activity must be the expected class, such as BraroTraVideoActivity for a
        // video entry.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T> T child(Activity activity, Class<T> type) {
        // The content view's first child is the layout; only its direct children are searched.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) {
                return type.cast(layout.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void htmlEntryLoadsOnceItsPageHasLoadedAndExpires() throws Exception {
        BraroTraInterstitial ad = load(10);
        assertEquals("[loaded]", calls.toString());
        awaitServer("type=request");
        // Once expired, show gives no activity; the expired call is recorded.
        ad.expired();
        ad.show();
        assertEquals("[loaded, expired]", calls.toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void htmlShowGivesShownClickedAndClosed() throws Exception {
        BraroTraActivity activity = show(load(10), BraroTraActivity.class);
        AdWebView page = child(activity, AdWebView.class);
        ShadowWebView shadowPage = shadowOf(page);
        // Finishing the page inside the activity makes it evaluate "webviewDidAppear();".
        shadowPage.getWebViewClient().onPageFinished(page, null);
        assertEquals("webviewDidAppear();", shadowPage.getLastEvaluatedJavascript());
        // A click URL is taken over instead of loaded in the page, and opens in a view intent.
        assertTrue(shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:18080/click/i-101"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // The close button gives closed and finishes the activity.
        child(activity, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, shown, clicked, closed]", calls.toString());
        assertTrue(activity.isFinishing());
        awaitServer("type=beacon");
        awaitServer("event=close");
    }

    @Test
    public void backIsIgnoredUntilThePageAllowsCloseAndThePageClosesItself() throws Exception {
        BraroTraActivity activity = show(load(10), BraroTraActivity.class);
        // The page's bridge, reached by its JavaScript interface name.
        AdWebView.Bridge bridge = (AdWebView.Bridge) shadowOf(child(activity, AdWebView.class))
                .getJavascriptInterface(AdWebView.BRIDGE_NAME);
        // After customCloseChanged(false), back gives no callback.
        bridge.customCloseChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, shown]", calls.toString());
        // customCloseChanged(true) enables the close button.
        bridge.customCloseChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(activity, Button.class).isEnabled());
        // The page closes itself through the bridge, which gives closed.
        bridge.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, shown, closed]", calls.toString());
    }

    @Test
    public void videoShowGivesShownPlaysOnAfterPauseThenClosesOnCompletion() throws Exception {
        // Zone 11 is a video entry.
        BraroTraVideoActivity activity = show(load(11), BraroTraVideoActivity.class);
        VideoView video = (VideoView) child(activity, ViewGroup.class).getChildAt(0);
        Instrumentation instrumentation = new Instrumentation();
        // A pause and a resume leave the video playing.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        assertTrue(video.isPlaying());
        // Completion closes the ad.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, shown, closed]", calls.toString());
    }

    @Test
    public void videoFailsOnAPlayerErrorOrWithNoNetwork() throws Exception {
        BraroTraVideoActivity activity = show(load(11), BraroTraVideoActivity.class);
        VideoView video = (VideoView) child(activity, ViewGroup.class).getChildAt(0);
        // A player error gives failed with status 0 and "show failed" after shown.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, shown, failed 0 show failed]", calls.toString());

        // The ad loads again with no active network, which fails the show at once, with no shown.
        calls.clear();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        show(load(11), BraroTraVideoActivity.class);
        assertEquals("[loaded, failed 0 show failed]", calls.toString());
    }
}
