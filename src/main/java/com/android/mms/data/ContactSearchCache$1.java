/*
 * Content observer that logs each change notification and sets the shared dirty flag on
 * ContactSearchCache.
 */
package com.android.mms.data;

import android.database.ContentObserver;
import android.os.Handler;

import com.xiaomi.mms.utils.log.LogHelper;

final class ContactSearchCache$1 extends ContentObserver
{
  ContactSearchCache$1(Handler paramHandler)
  {
    super(paramHandler);
  }

  public void onChange(boolean paramBoolean)
  {
    LogHelper.info2("ContactSearchCache", "sContactsObserver   onChange....");
    // No reload starts here; only the flag changes.
    ContactSearchCache.sContactDirty = true;
  }
}
