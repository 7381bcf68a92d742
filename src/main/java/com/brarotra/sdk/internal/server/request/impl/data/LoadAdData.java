/*
 * Carries only the zone id, fixed when the request data is made.
 */
package com.brarotra.sdk.internal.server.request.impl.data;

/**
 * What an ad request asks for
 */
public class LoadAdData {
    public final int zoneId;

    public LoadAdData(int zoneId) {
        this.zoneId = zoneId;
    }
}
