package com.brarotra.sdk.internal.common.ads;

/**
 * The data of one loaded ad entry
 */
public interface AdData {

    /**
     * @return the creative id reported with each event
     */
    String getCreativeId();
}
