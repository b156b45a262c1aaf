/*
 * Saves the number typed on the add-blacklist screen. A blacklistId other than -1 edits an
 * existing row in place through the content resolver; -1 adds a new number through
 * MessageTextUtils.addToBlacklist. In both cases an empty field saves nothing and the screen
 * closes.
 */
package com.miui.antispam.firewall.transfer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miui.antispam.firewall.MessageTextUtils;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.ContactFilter;

class AddBlackListSaveClickListener implements android.view.View.OnClickListener
{
    final AddBlackList list;

    AddBlackListSaveClickListener(AddBlackList addblacklist)
    {
        list = addblacklist;
    }

    public void onClick(View v)
    {
        // Add blacklist Number
        if (list.blacklistId != -1L)
        {
            // Update operation
            ContentValues values = new ContentValues();
            String number = list.numberEdit.getText().toString();
            if (number.length() == 0)
            {
                // Not Save if empty
                list.finish();
            }
            else
            {
                // In head mode a trailing '*' is added when it is missing, e.g. "138" becomes
                // "138*" while "138*" stays unchanged.
                if (list.headMode && number.charAt(number.length() - 1) != '*')
                {
                    number = number + "*";
                }
                // The row is rewritten, with state reset to 1, when the number is not already
                // blacklisted or equals the entry's original number. A number held by another
                // entry leaves the row untouched, but the screen still closes.
                if (!ContactFilter.isInBlacklist2(list, number) || number.equals(list.number))
                {
                    values.put("number", number);
                    values.put("state", Integer.valueOf(1));
                    list.getContentResolver().update(ContentUris.withAppendedId(Blacklist.CONTENT_URI, list.blacklistId), values, null, null);
                }
                list.finish();
            }
        }
        else
        {
            // Create operation
            String number = list.numberEdit.getText().toString();
            if (number.length() == 0)
            {
                // Not Save if empty
                ((InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE))    // Hide the Keyboard
                        .hideSoftInputFromWindow(list.numberEdit.getWindowToken(), 0);
                list.finish();
            }
            else
            {
                if (list.headMode)
                {
                    number = number + "*";
                }
                // The number goes in as a one-element array, and the keyboard is hidden after the
                // insert call returns.
                MessageTextUtils.addToBlacklist(list, new String[] {number});
                ((InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE))    // Hide the Keyboard
                        .hideSoftInputFromWindow(list.numberEdit.getWindowToken(), 0);
                list.finish();
            }
        }
    }
}
