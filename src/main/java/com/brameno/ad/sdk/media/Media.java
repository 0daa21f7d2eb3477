package com.brameno.ad.sdk.media;

/*
 * One media file of an ad
 */
public class Media {
  public String bitrate;
  public String mediaUrl;
  public int size;

  /**
   * bitrate stays the text it was given and is not parsed.
   */
  public Media(String bitrate, String mediaUrl, int size) {
    this.bitrate = bitrate;
    this.mediaUrl = mediaUrl;
    this.size = size;
  }
}
