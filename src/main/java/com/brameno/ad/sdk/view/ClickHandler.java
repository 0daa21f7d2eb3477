package com.brameno.ad.sdk.view;

import android.net.Uri;

import com.brameno.ad.sdk.util.Util;

import java.util.HashMap;
import java.util.Set;

public final class ClickHandler
{
    /**
     * Enum valueOf matches names exactly and is case sensitive; a name that matches no constant,
     * or a null name, is caught and returns null instead of throwing.
     */
    private static ClickEventType getCmdEvent(String event)
    {
        ClickEventType clickEventTypes = null;
        try
        {
            clickEventTypes = ClickEventType.valueOf(event);
        }
        catch (NullPointerException e)
        {
        }
        catch (IllegalArgumentException e)
        {
        }
        return clickEventTypes;
    }
    
    /**
     * Builds ?k1=v1&k2=v2 from the map, percent-encoding only the values while keys go in as they
     * are. The counter i puts ? before the first pair and & after every pair but the last, so an
     * empty map gives an empty string. Pair order follows HashMap iteration.
     */
    public static String getConvertedVpaidEventQueryString(HashMap<String , String> params)
    {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String key : params.keySet())
        {
            if (i==0)
            {
                builder.append("?");
            }
            i++;
            String value = params.get(key);
            builder.append(key);
            builder.append("=");
            builder.append(Uri.encode(value));
            if (i != params.size())
            {
                builder.append("&");
            }
        }
        return builder.toString();
    }
    public static HashMap<String, String> getVpaidEventParams(String clickUrl)
    {
        HashMap<String, String> map = new HashMap<String, String> ();
        if (!Util.isNull(clickUrl))
        {
            Uri uri = Uri.parse(clickUrl);
            
            // Uri decodes each value, and for a name repeated in the query getQueryParameter
            // returns only its first value, so each name gets one entry in the map.
            Set<String> keys = uri.getQueryParameterNames();
            for (String key : keys)
            {
                String value = uri.getQueryParameter(key);
                map.put(key, value);
            }
        }
        return map;
    }
    public static ClickEventType getEventType(String clickUrl)
    {
        ClickEventType eventType = null;
        if (!Util.isNull(clickUrl))
        {
            Uri uri = Uri.parse(clickUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Both a scheme and a host must be present; a bare path without a scheme is never
            // looked up and gives null.
            if (scheme != null)
            {
                if (host != null)
                {
                    eventType = getCmdEvent(host);
                }
            }
        }
        return eventType;
    }

    public static String getQueryParameters(String clickUrl, String param)
    {
        String value = "";
        if (!Util.isNull(clickUrl))
        {
            Uri uri = Uri.parse(clickUrl);
            // A null URL returns the initial empty string, but a parsed URL that lacks param gets
            // null from getQueryParameter, so callers can receive either.
            value = uri.getQueryParameter(param);
        }
        return value;
    }

    public static String getUriScheme(String clickUrl)
    {
        // Unlike getQueryParameters, this method and getHost return an empty string rather than
        // null when the part is absent from the URL.
        String scheme = "";
        if (!Util.isNull(clickUrl))
        {
            Uri uri = Uri.parse(clickUrl);
            if (uri.getScheme() != null)
            {
                scheme = uri.getScheme();
            }
        }
        return scheme;
    }
    public static String getHost(String clickUrl)
    {
        String host = "";
        if (!Util.isNull(clickUrl))
        {
            Uri uri = Uri.parse(clickUrl);
            if (uri.getHost() != null)
            {
                host = uri.getHost();
            }
        }
        return host;
    }
   
    /**
     * Each constant's name is the exact host string getCmdEvent must see, so renaming a constant
     * changes which click URLs map to it.
     */
    public enum ClickEventType
    {
        onAdLoaded,
        onAdLog,
        onAdPaused,
        onAdPlaying,
        onAdError,
        onAdMediaFile,
        onAdUserAcceptInvitation,
        onAdUserClose,
        onAdSkippableStateChange,
        onAdExpandedChange,
        onAdSizeChange,
        onAdDurationChange,
        onAdRemainingTimeChange,
        onAdClickThru,
        onAdVideoStart,
        onAdVideoFirstQuartile,
        onAdVideoMidpoint,
        onAdVideoThirdQuartile,
        onAdVideoComplete,
        onAdStarted,
        onAdStopped,
        onAdSkipped,
        onAdImpression,
        onAdExtVibrate,
        clickSkip,
        createTimer,
        onAdExtCountDownTimerVisible,
        onAdExtMapURLRequest,
        onAdExtUnMapURLRequest,
        onDeviceBackButtonPressed,
        onAdExtTapToSMS,
        onAdExtFireTrackingUrl,
        open,
        close, 
        useCustomClose,
        expand,
        AdExpanded,
        AdUnExpanded,
        AdClosed,
        resize,
        playVideo,
        setOrientationProperties,
        available; 
    }
}
