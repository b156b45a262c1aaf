package com.xiaomi.channel.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {

  public static boolean isNetworkAvailable(Context context) {
    // Network type constants are non-negative, so -1 means there is no active network.
    return getActiveNetworkType(context) >= 0;
  }

  /**
   * Returns the active network's type, or -1 when there is no connectivity service or no active
   * network.
   */
  public static int getActiveNetworkType(Context context) {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    int ret = -1;
    if (connectivity != null) {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      if (info != null) {
        ret = info.getType();
      }
    }
    return ret;
  }
}
