/*
 * Holds one video ad session: its flags, duration, candidate media list and an index that selects
 * the current media.
 */
package com.brameno.ad.sdk.media;

import java.util.ArrayList;
import java.util.List;

/*
 * VideoAdSession class holds the Video Ad session info
 */
public final class VideoAdSession {
  public boolean noAd = false;
  public boolean directRequest = false;
  public int duration;
  public List<Media> mediaList;
  private String requestId = "-1";
  private int currentMediaIndex;
  public String vastMediaFileJsonString;

  public VideoAdSession() {
    noAd = false;
    directRequest = false;
    mediaList = new ArrayList<>();
  }

  /**
   * Returns null when the index falls outside the list, including when the list is empty. The
   * index starts at 0, and this class never changes it.
   */
  public Media getCurrentMedia() {
    Media media = null;
    if (currentMediaIndex >= 0 && currentMediaIndex < mediaList.size()) {
      media = mediaList.get(currentMediaIndex);
    }
    return media;
  }
}
