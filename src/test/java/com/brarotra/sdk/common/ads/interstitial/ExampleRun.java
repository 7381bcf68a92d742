/*
 * Runs ExampleActivity start to end with Robolectric: builds it, which starts both loads, runs one
 * service per load, finishes the interstitial's page, opens the activity that show started, goes
 * back, clicks the native view, then destroys the host and prints what the listeners and the
 * server got.
 */
package com.brarotra.sdk.common.ads.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarotra.example.ExampleActivity;
import com.brarotra.sdk.SdkTestBase;
import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host app against the ad server's stand-in, playing Android's part and the
 * user's. Not part of the test run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun extends SdkTestBase {

    @Test
    public void run() throws Exception {
        // setup runs onCreate, which starts the native and interstitial loads.
        ActivityController<ExampleActivity> host = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity example = host.get();
        // One service run for each of the two loads.
        startService();
        startService();
        // Waits for the interstitial's page loader to exist and for the native ad to be shown.
        await(() -> example.interstitial.htmlLoader != null && example.received.contains("native shown"));
        // The interstitial's page has loaded; the example then shows it.
        shadowOf(example.interstitial.htmlLoader.webView).getWebViewClient()
                .onPageFinished(example.interstitial.htmlLoader.webView, null);
        // Builds the ad activity from the intent that show started.
        BraroTraActivity ad = Robolectric.buildActivity(BraroTraActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the ad, which gives closed.
        ad.onBackPressed();
        // The native ad's registered view: a click posts a click event.
        example.adView.performClick();
        awaitServer("event=click");
        await(() -> example.received.contains("interstitial closed"));
        // Destroying the host destroys both ads.
        host.destroy();
        System.out.println("the listeners received: " + example.received);
        System.out.println("the ad server received " + server.received.size() + " calls, listed above");
    }
}
