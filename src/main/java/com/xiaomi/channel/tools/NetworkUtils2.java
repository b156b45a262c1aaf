/*
 * Reads the active network from ConnectivityManager to report whether one exists, its type,
 * whether it is connected, and whether it is fast. A missing ConnectivityManager or no active
 * network counts as no network in every method. isNetworkAvailable only needs an active network,
 * while isNetworkConnected and isFastConnection also require it to be connected.
 */
package com.xiaomi.channel.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils2 {

  public static boolean isNetworkAvailable(Context context) {
    return getActiveNetworkType(context) >= 0;
  }

  public static int getActiveNetworkType(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // -1 marks a missing service or no active network; ConnectivityManager type constants are
    // non-negative, which the >= 0 test in isNetworkAvailable relies on.
    int ret = -1;
    if (connectivity != null) {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      if (info != null) {
        ret = info.getType();
      }
    }
    return ret;
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * Any network but a 2G mobile one counts as fast.
   */
  public static boolean isFastConnection(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      return false;
    }
    // Wi-Fi, Ethernet and any other non-mobile type count as fast without checking the subtype.
    if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
      return true;
    }
    // Only the listed subtypes count as slow; an unknown or unlisted mobile subtype falls to
    // default and counts as fast.
    switch (info.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return false;
      default:
        return true;
    }
  }
}
