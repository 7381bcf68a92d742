/*
 * Declares the four outcomes of an ad server request: cancelled, or a success, an error or any
 * other answer, each of the last three carrying its BaseResponse.
 */
package com.brarotra.sdk.internal.server.callback;

import com.brarotra.sdk.internal.server.response.BaseResponse;

/**
 * Receives the ad server's answer on the main thread
 */
public abstract class ServerCallback {

    public abstract void onCancelled();

    public abstract void onOtherResponse(BaseResponse response);

    public abstract void onError(BaseResponse response);

    public abstract void onSuccess(BaseResponse response);
}
