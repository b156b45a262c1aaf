/*
 * Background thread whose run rebuilds the contact search cache.
 */
package com.android.mms.data;

final class ContactSearchCache$2 extends Thread
{
  public void run()
  {
    ContactSearchCache.generateContactSearchCache();
  }
}
