/*
 * Immutable record of a failed load request: the raw response body, the id of the request it
 * answers and the HTTP status code, all fixed in the constructor and returned unchanged by the
 * getters. Two constants give named status values: 0 as the default and 204, HTTP No Content, for
 * a no-fill.
 */
package com.brarotra.sdk.common.ads;

/**
 * This BraroTra object notify about a failed response for load request
 */
public class FailResponse {

    /**
     * default status code
     */
    public static final int DEFAULT_STATUS_CODE = 0;

    /**
     * no fill status code (HTTP)
     */
    public static final int NO_FILL_STATUS_CODE = 204;

    /**
     * The response request id (to track)
     */
    private final int requestId;

    /**
     * The complete server response (as a string)
     */
    private final String responseString;

    /**
     * The HTTP response status code
     */
    private final int statusCode;

    /**
     * Default constructor
     *
     * @param responseString the response content
     * @param requestId      the request id
     * @param statusCode     the HTTP response status code
     */
    public FailResponse(String responseString, int requestId, int statusCode) {
        // The constructor's argument order is body, request id, status code, so new
        // FailResponse(body, 7, 204) records a no-fill for request 7.
        this.requestId = requestId;
        this.responseString = responseString;
        this.statusCode = statusCode;
    }

    /**
     * Obtain the associated request id
     *
     * @return The request id
     */
    public int getRequestId() {
        return requestId;
    }

    /**
     * Obtain the response content
     *
     * @return The response content
     */
    public String getResponseString() {
        return responseString;
    }

    /**
     * Obtain the HTTP status code
     *
     * @return The HTTP status code
     */
    public int getStatusCode() {
        return statusCode;
    }
}
