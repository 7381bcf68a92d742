/*
 * Reads the fields common to every ad entry from its JSON object, and gives the creative id
 * through AdData.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad;

import com.brarotra.sdk.internal.common.ads.AdData;

import org.json.JSONObject;

/**
 * One entry of the ad server's answer
 */
public class BaseAdData implements AdData {
    /**
     * The entry's kind, which picks its controller
     */
    public String type;
    public String creativeId;
    /**
     * Tracked as "request" once the entry is loaded (or blocked)
     */
    public String requestId;
    /**
     * Tracked as "beacon" once the ad is shown
     */
    public String beaconId;

    /**
     * Lets subclasses fill the fields themselves, as the Parcel constructor of
     * BraroTraInterstitialAdData does.
     */
    protected BaseAdData() {
    }

    public BaseAdData(JSONObject json) {
        // optString gives an empty string for a missing key, so none of these fields is null when
        // read from JSON.
        type = json.optString("type");
        creativeId = json.optString("creativeId");
        requestId = json.optString("requestId");
        beaconId = json.optString("beaconId");
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }
}
