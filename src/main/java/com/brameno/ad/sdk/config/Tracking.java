/*
 * Plain record of one tracking entry with public fields only: string settings plus a headers map,
 * and no behavior.
 */
package com.brameno.ad.sdk.config;

import java.util.HashMap;

public final class Tracking {
    public String name;
    public String event;
    public String timeInterval;
    public String type;
    public String url;
    public String post;
    public String post_data;
    public HashMap<String, String> headers;
    public String trackingLevel;
}
