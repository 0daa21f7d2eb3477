/*
 * Plain holder for one mediation entry: its name, request headers and URL.
 */
package com.brameno.ad.sdk.config;

import java.util.HashMap;

public final class AdMediation {

    public String name;
    public HashMap<String, String> headers;
    public String url;
}
