/*
 * Video media extended with per-ad tracking data. Tracking URLs and video clicks are grouped first
 * by firing moment, then by a second key, and each inner key leads to a URL list. getTrackingUrls
 * flattens every list under one firing moment into a single list. The constructor clears the four
 * fired flags.
 */
package com.brameno.ad.sdk.media;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * All Ad related details will be stored here
 */
public final class AdMedia extends Media {
  public static String VIDEO_CLICK_THROUGH = "clickThrough";
  public static String VIDEO_CUSTOM_CLICK = "cusomtClicks";
  public static String RHYTHM_COMPLETION = "rhythmCompletion";
  public HashMap<String, HashMap<String, String>> adDetails;
  public HashMap<String, HashMap<String, List<String>>> alltrackingUrlTable = new HashMap<>();
  public HashMap<String, HashMap<String, List<String>>> allVideoClicksTable = new HashMap<>();
  private boolean custom_overlay = false;
  private boolean vcr_opt = true;
  private int landingPageBackgroundColor = Color.WHITE;
  /**
   * Four slots, each false after construction. What each slot stands for is not fixed here.
   */
  public boolean[] firedTrackingUrlsArray = new boolean[4];
  private boolean isStartAndAdAckFired = false;

  public AdMedia(String bitrate, String mediaUrl, int size) {
    super(bitrate, mediaUrl, size);
    resetFiredTrackingUrlsArray();
  }

  // Resets the firedTrackingUrlsArray
  private void resetFiredTrackingUrlsArray(){
    for(int i = 0 ; i<firedTrackingUrlsArray.length; i++)
      firedTrackingUrlsArray[i] = false;
  }

  public Iterable<String> getTrackingUrls(String whenToFire)
  {
    List<String> trackingUrlList = new ArrayList<>();
    // An unknown moment gives an empty list, never null. The order follows HashMap iteration, and
    // URLs repeated across inner lists are all kept.
    HashMap<String, List<String>> trackingUrlTable = alltrackingUrlTable.get(whenToFire);
    if(trackingUrlTable != null)
    {
      for (Map.Entry<String, List<String>> entry: trackingUrlTable.entrySet())
      {
        if (entry != null)
        {
          List<String> tempList = entry.getValue();
          if (tempList != null && tempList.size() != 0)
            trackingUrlList.addAll(tempList);

        }

      }
    }
    return trackingUrlList;
  }
}
