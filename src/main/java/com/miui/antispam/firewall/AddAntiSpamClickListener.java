/*
 * Handles a button press in the add-number dialog. In mode 1 it adds the typed number when the
 * field is not empty, and otherwise calls finish() on the owner. Every other mode ignores the
 * press.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;
import android.text.TextUtils;

class AddAntiSpamClickListener implements DialogInterface.OnClickListener {
  final AddAntiSpam mOwner;

  AddAntiSpamClickListener(AddAntiSpam paramAddAntiSpam) {
    mOwner = paramAddAntiSpam;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    switch (mOwner.mMode) {
    case 1: {
      String number = mOwner.mNumberEdit.getText().toString();
      if (!TextUtils.isEmpty(number))
      {
        mOwner.addNumber(number);
        break;
      }
      mOwner.finish();
      break;
    }
    default:
      break;
    }
  }
}
