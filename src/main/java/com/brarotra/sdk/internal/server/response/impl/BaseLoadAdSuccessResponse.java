/*
 * Adds the server's response id and the list of parsed entries to the common answer fields.
 */
package com.brarotra.sdk.internal.server.response.impl;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;
import com.brarotra.sdk.internal.server.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer with ads: the zone's entries, to be tried in turn
 */
public class BaseLoadAdSuccessResponse extends BaseResponse {
    public String responseId;
    /**
     * Final and empty at first: entries are added in place, in the order they are to be tried.
     */
    public final List<BaseAdData> ads = new ArrayList<>();

    public String getResponseId() {
        return responseId;
    }
}
