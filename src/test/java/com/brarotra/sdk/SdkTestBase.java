/*
 * Gives each test class one AdServer on port 18080, serving from the "stubs" directory, and gives
 * each test a new Application with the SDK's singletons cleared. It plays Android's part:
 * startService runs the service the SDK asked for, and await drives the main looper until a
 * condition holds. Every listener callback is recorded as a string in calls, so a test can compare
 * the whole sequence, such as "[loaded, shown]".
 */
package com.brarotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.interstitial.BraroTraInterstitial;
import com.brarotra.sdk.common.ads.interstitial.IBraroTraInterstitialListener;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivityBroadcastListener;
import com.brarotra.sdk.common.ads.native_ad.BraroTraNativeAd;
import com.brarotra.sdk.common.ads.native_ad.IBraroTraNativeAdListener;
import com.brarotra.sdk.common.server.BraroTraService;
import com.brarotra.sdk.internal.util.tracking.EventTracker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * Starts the ad server's stand-in, plays Android's part, and records what the listeners get
 */
public abstract class SdkTestBase implements IBraroTraNativeAdListener, IBraroTraInterstitialListener {
    /**
     * Static, so every test in a class shares one server.
     */
    protected static AdServer server;
    /**
     * Copy-on-write, because callbacks add while await reads.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(18080, Paths.get("stubs"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test has a new Application: the SDK's process-wide objects start anew with it.
        for (Class<?> type : new Class<?>[]{BraroTraActivityBroadcastListener.class, EventTracker.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears earlier tests' calls, so awaitServer sees only this test's.
        server.received.clear();
    }

    /**
     * Runs the main looper until the condition holds
     */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // A ten-second deadline for the condition to hold.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The message lists every callback and every server call, to show how far the flow
                // got.
                throw new AssertionError("timed out; calls " + calls + "; server got " + server.received);
            }
            // Runs the main-thread tasks posted so far, where the SDK's callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the server and the SDK's background threads make progress
            // between checks.
            Thread.sleep(5);
        }
    }

    protected void awaitCall(String call) throws InterruptedException {
        await(() -> calls.contains(call));
    }

    protected void awaitServer(String line) throws InterruptedException {
        // A substring match: "type=request" matches any received line that holds it.
        await(() -> server.received.stream().anyMatch(got -> got.contains(line)));
    }

    /**
     * Starts the service that the SDK asked for, as Android would
     */
    protected void startService() {
        // The SDK's call to start the service is only recorded; this takes the next recorded
        // intent and runs the service with it.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BraroTraService.class, intent).create().startCommand(0, 1);
    }

    private void call(String call) {
        calls.add(call);
    }

    @Override public void expired(BraroTraNativeAd ad) { call("expired"); }
    /**
     * The form is "failed <status> <body>", so a no fill with an empty body reads "failed 204 ".
     */
    @Override public void failed(BraroTraNativeAd ad, FailResponse f) { call("failed " + f.getStatusCode() + " " + f.getResponseString()); }
    @Override public void loaded(BraroTraNativeAd ad) { call("loaded"); }
    @Override public void clickUrlOpened(BraroTraNativeAd ad) { call("clickUrlOpened"); }
    @Override public void shown(BraroTraNativeAd ad) { call("shown"); }
    @Override public void loaded(BraroTraInterstitial ad) { call("loaded"); }
    @Override public void failed(BraroTraInterstitial ad, FailResponse f) { call("failed " + f.getStatusCode() + " " + f.getResponseString()); }
    @Override public void shown(BraroTraInterstitial ad) { call("shown"); }
    @Override public void clicked(BraroTraInterstitial ad) { call("clicked"); }
    @Override public void closed(BraroTraInterstitial ad) { call("closed"); }
    @Override public void expired(BraroTraInterstitial ad) { call("expired"); }
}
