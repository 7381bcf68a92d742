/*
 * Holds what came back for one request, filled by whoever reads the server's answer.
 */
package com.brarotra.sdk.internal.server.response;

/**
 * The ad server's answer to one request
 */
public class BaseResponse {
    /**
     * The HTTP status, 0 when no answer came
     */
    public int statusCode;
    /**
     * The raw body as received; empty for a no fill.
     */
    public String responseString;
    /**
     * The number the SDK gave the request
     */
    public int requestId;

    public int getRequestId() {
        return requestId;
    }
}
