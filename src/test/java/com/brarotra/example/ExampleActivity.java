/*
 * Drives the public SDK the way a host app does. onCreate sets the flags, builds the views, then
 * loads a native ad for zone 1 and an interstitial for zone 10, with the activity as listener of
 * both. The native ad fills the views and then registers them, which gives shown and clicks; the
 * interstitial is shown as soon as it is loaded. Every callback is appended to received, which
 * ExampleRun reads and prints.
 */
package com.brarotra.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarotra.sdk.common.BraroTra;
import com.brarotra.sdk.common.ads.FailResponse;
import com.brarotra.sdk.common.ads.interstitial.BraroTraInterstitial;
import com.brarotra.sdk.common.ads.interstitial.IBraroTraInterstitialListener;
import com.brarotra.sdk.common.ads.native_ad.BraroTraNativeAd;
import com.brarotra.sdk.common.ads.native_ad.IBraroTraNativeAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a host app does with the SDK: sets its flags, loads a native ad into its views and shows
 * an interstitial once loaded. Zones 1 and 10 are served by the stand-in in stubs/.
 */
public class ExampleActivity extends Activity implements IBraroTraNativeAdListener, IBraroTraInterstitialListener {
    /**
     * A copy-on-write list, because ExampleRun reads it in await while callbacks add to it.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public BraroTraNativeAd nativeAd;
    public BraroTraInterstitial interstitial;
    public LinearLayout adView;
    private TextView text;
    private ImageView icon;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flags are set before any load, so they travel with both requests.
        BraroTra.setTesting(true);
        BraroTra.setDebugMode(true);
        adView = new LinearLayout(this);
        adView.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(this);
        icon = new ImageView(this);
        image = new ImageView(this);
        adView.addView(text);
        adView.addView(icon);
        adView.addView(image);
        setContentView(adView);

        // The native ad for zone 1.
        nativeAd = new BraroTraNativeAd(this, 1);
        nativeAd.addListener(this);
        nativeAd.load();
        // The interstitial for zone 10.
        interstitial = new BraroTraInterstitial(this, 10);
        interstitial.addListener(this);
        interstitial.load();
    }

    @Override
    protected void onDestroy() {
        // Destroying both ads keeps them from calling back into this activity once it is gone.
        nativeAd.onDestroy();
        interstitial.onDestroy();
        super.onDestroy();
    }

    private void print(String line) {
        received.add(line);
        System.out.println("example: " + line);
    }

    @Override
    public void loaded(BraroTraNativeAd ad) {
        // Shows the title, text, call to action and rating in the one text view.
        text.setText(ad.getTitle() + "\n" + ad.getText() + "\n[" + ad.getCta() + "] " + ad.getRating() + " stars");
        ad.displayIcon(icon);
        ad.displayImage(image);
        // Newlines become "|" so the summary prints on one line; the sizes read the icon and image
        // bitmaps the ad already holds.
        print("native loaded: " + text.getText().toString().replace('\n', '|') + ", icon "
                + ad.getIcon().getWidth() + "x" + ad.getIcon().getHeight() + " from " + ad.getIconUrl()
                + ", image " + ad.getImage().getWidth() + "x" + ad.getImage().getHeight() + " from " + ad.getImageUrl());
        // Registered after the assets are in place: registering gives shown, and a click on the
        // view then opens the click URL.
        ad.registerView(adView);
    }

    @Override public void failed(BraroTraNativeAd ad, FailResponse f) { print("native failed " + f.getStatusCode()); }
    @Override public void shown(BraroTraNativeAd ad) { print("native shown"); }
    @Override public void clickUrlOpened(BraroTraNativeAd ad) { print("native clickUrlOpened"); }
    @Override public void expired(BraroTraNativeAd ad) { print("native expired"); }

    @Override
    public void loaded(BraroTraInterstitial ad) {
        print("interstitial loaded");
        // Shown straight away; loaded for an HTML entry comes only once its page has loaded.
        ad.show();
    }

    @Override public void failed(BraroTraInterstitial ad, FailResponse f) { print("interstitial failed " + f.getStatusCode()); }
    @Override public void shown(BraroTraInterstitial ad) { print("interstitial shown"); }
    @Override public void clicked(BraroTraInterstitial ad) { print("interstitial clicked"); }
    @Override public void closed(BraroTraInterstitial ad) { print("interstitial closed"); }
    @Override public void expired(BraroTraInterstitial ad) { print("interstitial expired"); }
}
