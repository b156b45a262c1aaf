/*
 * Builds SQL clauses for address and flag comparisons, and checks whether the top task's activity
 * belongs to this app or to its com.android.mms.ui screens.
 */
package com.xiaomi.mms.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class MmsUtils 
{
  /**
   * Builds two placeholders, so callers bind the same number twice. For "address" the result is
   * "(address= ? OR PHONE_NUMBERS_EQUAL(address,?, 1))".
   */
  public static String addressEqualsClause(String addrName)
  {
    return "(" + addrName + "= ?" + " OR " + "PHONE_NUMBERS_EQUAL" + '(' + addrName + ',' + "?, 1" + "))";
  }
  /**
   * Returns the top activity of the most recent running task, or null when no task is listed.
   */
  private static ComponentName getTopActivity(Context paramContext) {

    ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService("activity");
    return localActivityManager.getRunningTasks(1).size() > 0 ? ((ActivityManager.RunningTaskInfo)localActivityManager.getRunningTasks(1).get(0)).topActivity : null;
  }

  public static boolean isAppInForeground(Context paramContext)
  {
    ComponentName localComponentName = getTopActivity(paramContext); 
    return (localComponentName !=null ) && (localComponentName.getPackageName().equals(paramContext.getPackageName()));
  }

  public static boolean isMmsUiInForeground(Context paramContext) 
  {
    ComponentName localComponentName = getTopActivity(paramContext);
    return (localComponentName != null) && (localComponentName.getPackageName().equals(paramContext.getPackageName())) && (localComponentName.getClassName().startsWith("com.android.mms.ui"));
  }
  /**
   * For "read" this gives "(read=0 OR read IS NULL)".
   */
  public static String nullOrZeroClause(String paramString) 
  {
    return "(" + paramString + "=0 OR " + paramString + " IS NULL)";
  }

}
