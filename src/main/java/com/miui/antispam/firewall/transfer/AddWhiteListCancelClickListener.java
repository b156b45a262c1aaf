/*
 * Cancel button of the add-whitelist screen: it hides the soft keyboard tied to the number field,
 * then closes the screen without saving.
 */
package com.miui.antispam.firewall.transfer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class AddWhiteListCancelClickListener implements View.OnClickListener
{
    final AddWhiteList list;

    AddWhiteListCancelClickListener(AddWhiteList addwhitelist)
    {
        list = addwhitelist;
    }

    public void onClick(View v)
    {
        ((InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE))    // Hide the Keyboard
            .hideSoftInputFromWindow(list.numberEdit.getWindowToken(), 0);
        list.finish();
    }
}
