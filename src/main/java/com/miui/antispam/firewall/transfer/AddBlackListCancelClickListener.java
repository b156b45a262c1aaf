/*
 * Cancel button of the add-blacklist screen: it hides the soft keyboard tied to the number field,
 * then closes the screen without saving.
 */
package com.miui.antispam.firewall.transfer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddBlackListCancelClickListener implements View.OnClickListener
{
    final AddBlackList list;

    AddBlackListCancelClickListener(AddBlackList addblackList)
    {
        list = addblackList;
    }

    public void onClick(View v)
    {
        ((InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE))    // Hide the Keyboard
                .hideSoftInputFromWindow(list.numberEdit.getWindowToken(), 0);
        list.finish();
    }
}
