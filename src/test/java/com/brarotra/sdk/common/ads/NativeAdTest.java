/*
 * Checks a native ad's load, assets, failures, view registration, expiry and destroy against the
 * server. Each load goes through the helper, which runs the service and waits for the first
 * callback, so each test then checks the whole sequence of calls and the server's received lines.
 */
package com.brarotra.sdk.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brarotra.sdk.SdkTestBase;
import com.brarotra.sdk.common.BraroTra;
import com.brarotra.sdk.common.ads.native_ad.BraroTraNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends SdkTestBase {

    /**
     * Ends once the first callback arrives, whether loaded or failed.
     */
    private BraroTraNativeAd load(int zoneId) throws InterruptedException {
        BraroTraNativeAd ad = new BraroTraNativeAd(app, zoneId);
        ad.addListener(this);
        ad.load();
        startService();
        // The answer comes through the service, so nothing can arrive before startService.
        await(() -> !calls.isEmpty());
        return ad;
    }

    @Test
    public void flagsTravelWithTheRequestAndDebugModeLogs() throws Exception {
        // These flags are global, so the finally block puts them back for the tests that follow.
        BraroTra.setTesting(true);
        BraroTra.setCoppa(true);
        BraroTra.setDnt(true);
        BraroTra.setDebugMode(true);
        try {
            load(1).onDestroy();
        } finally {
            BraroTra.setTesting(false);
            BraroTra.setCoppa(false);
            BraroTra.setDnt(false);
            BraroTra.setDebugMode(false);
        }
        // The request carries the flags in this order.
        awaitServer("&testing=true&coppa=true&dnt=true");
        // Debug mode was on at onDestroy, so the SDK logged it under the BraroTra tag.
        assertTrue(ShadowLog.getLogsForTag("BraroTra").stream().anyMatch(log -> log.msg.equals("onDestroy")));
    }

    @Test
    public void loadGivesLoadedWithItsAssets() throws Exception {
        BraroTraNativeAd ad = load(1);
        // Exactly one callback, and the assets below are already set on the ad.
        assertEquals("[loaded]", calls.toString());
        assertEquals("Brew better coffee", ad.getTitle());
        assertEquals("Fresh beans at your door every week.", ad.getText());
        assertEquals("Install", ad.getCta());
        assertEquals(4.5f, ad.getRating(), 0f);
        assertEquals("http://127.0.0.1:18080/files/icon.png", ad.getIconUrl());
        // The icon and image are downloaded before loaded: 64 and 320 pixels wide.
        assertEquals(64, ad.getIcon().getWidth());
        assertEquals(320, ad.getImage().getWidth());
        ImageView image = new ImageView(app);
        ad.displayImage(image);
        assertTrue(image.getDrawable() != null);
        // Showing the image reports a load success event, and the loaded entry is tracked as a
        // request.
        awaitServer("event=m_image_load_success");
        awaitServer("type=request");
    }

    @Test
    public void noFillFailsWith204() throws Exception {
        // Zone 99 has no fill: status 204 and an empty body.
        load(99);
        assertEquals("[failed 204 ]", calls.toString());
        awaitServer("event=load_failed");
    }

    @Test
    public void blockedEntryEndsTheLoad() throws Exception {
        load(2);
        // Zone 2's entry is blocked: the load fails with status 0 and "EMPTY" as its text.
        assertEquals("[failed 0 EMPTY]", calls.toString());
        // The blocked entry is still tracked, yet its load never starts.
        awaitServer("/track id=");
        assertFalse(server.received.toString().contains("m_load_start"));
    }

    @Test
    public void entryWithNoControllerIsSkipped() throws Exception {
        // Zone 3's first entry has no controller: it is reported as not implemented, and the next
        // entry, "Hike the hills", loads.
        BraroTraNativeAd ad = load(3);
        assertEquals("[loaded]", calls.toString());
        assertEquals("Hike the hills", ad.getTitle());
        awaitServer("event=m_load_not_implemented");
    }

    @Test
    public void adWithoutContextFails() {
        // A null context fails at once, with no service or server involved.
        BraroTraNativeAd ad = new BraroTraNativeAd(null, 1);
        ad.addListener(this);
        ad.load();
        assertEquals("[failed 0 NULL context]", calls.toString());
    }

    @Test
    public void registeredViewGivesShownAndClicks() throws Exception {
        BraroTraNativeAd ad = load(1);
        View view = new View(app);
        ad.registerView(view);
        view.performClick();
        // Registering gives shown; the click gives clickUrlOpened and starts a view intent for the
        // entry's click URL.
        assertEquals("[loaded, shown, clickUrlOpened]", calls.toString());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/click/n-101", browser.getDataString());
        awaitServer("type=beacon");
        awaitServer("event=click");

        // After unregistering, a click starts nothing.
        ad.unregisterView(view);
        view.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadedAdExpiresAndDestroyStopsCallbacks() throws Exception {
        BraroTraNativeAd ad = load(1);
        // The expire handler is reached from this package, so expiry needs no waiting.
        Handler expireHandler = ((BraroTraExpireBaseAd<?, ?>) ad).expireHandler;
        // Sends the expiry message at once instead of waiting for the timer.
        expireHandler.sendEmptyMessage(BraroTraExpireBaseAd.EXPIRED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, expired]", calls.toString());

        // A new load is destroyed before its service runs; the sleep gives the answer time to come
        // back.
        ad.load();
        ad.onDestroy();
        startService();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // No callback after destroy: the list still holds the two from before.
        assertEquals("[loaded, expired]", calls.toString());
    }
}
