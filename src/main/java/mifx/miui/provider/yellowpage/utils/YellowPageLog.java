/*
 * Writes debug and error logs under the shared tag "YellowPage", with the two arguments joined by
 * a colon.
 */
package mifx.miui.provider.yellowpage.utils;

import android.util.Log;

public class YellowPageLog
{
  public static void debug(String paramString1, String paramString2)
  {
    Log.d("YellowPage", paramString1 + ":" + paramString2);
  }

  public static void error(String paramString1, String paramString2)
  {
    Log.e("YellowPage", paramString1 + ":" + paramString2);
  }
}
