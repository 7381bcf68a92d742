/*
 * The states an ad object moves through, from IDLE to DESTROYED.
 */
package com.brarotra.sdk.internal.common.ads;

/**
 * The life cycle of an ad object
 */
public enum AdStatus {
    IDLE, LOADING, LOADED, SHOWING, DESTROYED
}
