/*
 * Lets a CloseableAdLayout tell its owner the close button was tapped.
 */
package com.brarotra.sdk.internal.common.ads.layout;

public interface CloseListener {

    /**
     * The close control was tapped
     */
    void onClose();
}
