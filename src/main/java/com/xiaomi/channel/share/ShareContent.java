/*
 * Plain holder for shared content; only title has no default and stays null until set.
 */
package com.xiaomi.channel.share;

public class ShareContent {
  public String url = "";
  public String text = "";
  public String title;
  public BitmapScaler thumbnail = null;
  public String thumbnailUrl = "";
}
