/*
 * Carries an interstitial entry from JSON and across a Parcel, so it can be handed to another
 * component of the app. writeToParcel and the Parcel constructor must stay in step: both go type,
 * creativeId, requestId, beaconId, html, debug, videoUrl, and adding a field means adding it to
 * both at the same position.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

import org.json.JSONObject;

/**
 * An interstitial entry: an HTML page, or a video when it has a video URL
 */
public class BraroTraInterstitialAdData extends BaseAdData implements Parcelable {
    public String html;
    /**
     * Turns on the web view's debugging
     */
    public boolean debug;
    public String videoUrl;

    public BraroTraInterstitialAdData(JSONObject json) {
        super(json);
        // The null fallback keeps a missing html or videoUrl null, not an empty string as the base
        // fields become.
        html = json.optString("html", null);
        debug = json.optBoolean("debug");
        videoUrl = json.optString("videoUrl", null);
    }

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch shifts every later field.
     */
    private BraroTraInterstitialAdData(Parcel in) {
        type = in.readString();
        creativeId = in.readString();
        requestId = in.readString();
        beaconId = in.readString();
        html = in.readString();
        // A Parcel here holds the boolean as an int, 1 for true and 0 for false.
        debug = in.readInt() != 0;
        videoUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type);
        out.writeString(creativeId);
        out.writeString(requestId);
        out.writeString(beaconId);
        out.writeString(html);
        out.writeInt(debug ? 1 : 0);
        out.writeString(videoUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are reported.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<BraroTraInterstitialAdData> CREATOR = new Creator<BraroTraInterstitialAdData>() {
        @Override
        public BraroTraInterstitialAdData createFromParcel(Parcel in) {
            return new BraroTraInterstitialAdData(in);
        }

        @Override
        public BraroTraInterstitialAdData[] newArray(int size) {
            return new BraroTraInterstitialAdData[size];
        }
    };
}
