/*
 * Reads a native ad entry's assets and its blocked flag from JSON; every field is final and set
 * once.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

import org.json.JSONObject;

/**
 * A native ad entry: its assets and where a click leads
 */
public class BraroTraNativeAdData extends BaseAdData {
    /**
     * A blocked entry ends the load
     */
    public final boolean blocked;
    public final String title;
    public final String text;
    public final String cta;
    public final float rating;
    public final String iconUrl;
    public final String imageUrl;
    public final String clickUrl;

    public BraroTraNativeAdData(JSONObject json) {
        super(json);
        // A missing key reads as false, so only an explicit true blocks.
        blocked = json.optBoolean("blocked");
        // Missing text fields become empty strings, not null.
        title = json.optString("title");
        text = json.optString("text");
        cta = json.optString("cta");
        // A missing rating is 0; 4.5 in the JSON becomes 4.5f.
        rating = (float) json.optDouble("rating", 0);
        iconUrl = json.optString("iconUrl");
        imageUrl = json.optString("imageUrl");
        clickUrl = json.optString("clickUrl");
    }
}
