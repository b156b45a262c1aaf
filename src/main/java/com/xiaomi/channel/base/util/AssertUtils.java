/*
 * Checks a condition with JUnit's Assert only in debug, test, dev, alpha or internal builds; in
 * any other build the call does nothing.
 */
package com.xiaomi.channel.base.util;

import junit.framework.Assert;

public class AssertUtils {

  public static void assertTrue(boolean condition) {
    if (BuildSettings.IS_DEBUG_BUILD ||
        BuildSettings.isTestBuild() ||
        BuildSettings.isDevBuild() ||
        BuildSettings.IS_ALPHA_BUILD ||
        BuildSettings.IS_INTERNAL_BUILD) {
      Assert.assertTrue(condition);
    }
  }
}
