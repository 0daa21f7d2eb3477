package com.brameno.ad.sdk.config;

import java.util.HashMap;

/**
 * The request headers sent with VAST tracking URLs of one host pattern.
 */
public final class Headers {
    /**
     * Header name to value, for one host pattern.
     */
    public HashMap<String, String> vastTrackingHeaders;
}
