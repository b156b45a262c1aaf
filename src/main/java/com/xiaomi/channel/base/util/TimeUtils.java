/*
 * Gives the current epoch time in milliseconds, read through a calendar set to the Asia/Shanghai
 * zone.
 */
package com.xiaomi.channel.base.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

  public static final long currentTimeMillis() {
    return Calendar.getInstance(SHANGHAI_ZONE).getTimeInMillis();
  }

  public static final TimeZone SHANGHAI_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
}
