/*
 * Static helpers that report device and environment details, caching most of them in static
 * fields. The IMEI, uuid and screen size are fetched on first request and then reused, while
 * operator and locale are read again on every call. An empty string or a zero in a cache field
 * stands for "not yet known", so a lookup that yields nothing is retried on the next call.
 */
package mifx.miui.provider.yellowpage.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

import mifx.miui.net.CloudClient;
import mifx.miui.telephony.exception.IllegalDeviceException;

public class DeviceInfo
{
  private static String imei = "";
  private static int screenDensityDpi;
  private static int screenHeight;
  private static int screenWidth;
  private static String uuid = "";

  public static String getIMEI(Context paramContext)
  {
    if (TextUtils.isEmpty(imei))
      initImei(paramContext);
    return imei;
  }

  public static String getLocale(Context paramContext)
  {
    return Locale.getDefault().toString();
  }

  public static String getOperator(Context paramContext)
  {
    // Uses the SIM operator code and falls back to the network operator when the SIM reports none.
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService("phone");
    String str = localTelephonyManager.getSimOperator();
    if (TextUtils.isEmpty(str))
      str = localTelephonyManager.getNetworkOperator();
    return str;
  }

  public static int getScreenHeight(Context paramContext)
  {
    // One display read sets height, width and density together, so calling either getter also
    // fills the other.
    if (screenHeight == 0)
      initDisplayMetrics(paramContext);
    return screenHeight;
  }

  public static int getScreenWidth(Context paramContext)
  {
    if (screenWidth == 0)
      initDisplayMetrics(paramContext);
    return screenWidth;
  }

  public static String getUuid(Context paramContext)
  {
    if (TextUtils.isEmpty(uuid))
      initUuid(paramContext);
    return uuid;
  }

  private static void initDisplayMetrics(Context paramContext)
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    ((WindowManager)paramContext.getSystemService("window")).getDefaultDisplay().getMetrics(localDisplayMetrics);
    screenHeight = localDisplayMetrics.heightPixels;
    screenWidth = localDisplayMetrics.widthPixels;
    screenDensityDpi = localDisplayMetrics.densityDpi;
  }

  private static void initImei(Context paramContext)
  {
    String str = null;
    try
    {
      str = CloudClient.getDeviceId(paramContext);
    }
    catch (IllegalDeviceException localIllegalDeviceException)
    {
      localIllegalDeviceException.printStackTrace();
    }
    // A thrown IllegalDeviceException and an empty id both leave imei empty, so getIMEI tries the
    // lookup again next time.
    imei = TextUtils.isEmpty(str) ? "" : str;
  }

  // Reads the uuid stored by the yellow page content provider
  private static void initUuid(Context paramContext)
  {
    Cursor localCursor = paramContext.getContentResolver().query(Uri.parse("content://com.miui.mmslite.yellowpage/uuid"), new String[] { "uuid" }, null, null, null);
    if (localCursor != null)
    {
      try
      {
        // Only the first row's single requested column is read; with no rows uuid stays empty and
        // the next getUuid call queries again.
        if (localCursor.moveToFirst())
        {
          String str = localCursor.getString(0);
          uuid = str;
        }
      }
      finally
      {
        // Closing in finally releases the cursor even if reading the row throws.
        localCursor.close();
      }
    }
  }
}
