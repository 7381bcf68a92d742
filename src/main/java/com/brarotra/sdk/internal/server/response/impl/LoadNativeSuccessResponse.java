package com.brarotra.sdk.internal.server.response.impl;

/**
 * An answer with native ad entries
 */
public class LoadNativeSuccessResponse extends BaseLoadAdSuccessResponse {
}
