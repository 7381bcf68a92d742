package com.brarotra.sdk.internal.server.response.impl;

import com.brarotra.sdk.internal.server.response.BaseResponse;

/**
 * Any answer but an ad: no fill (204), an error status, or no answer at all
 */
public class ErrorResponse extends BaseResponse {
}
