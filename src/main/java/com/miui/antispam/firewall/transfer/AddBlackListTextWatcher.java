/*
 * Keeps the add-blacklist dirty flag in step with the number field: non-empty text sets isDirty,
 * empty text clears it, and the flag is passed on to upadteOkButton on every change.
 */
package com.miui.antispam.firewall.transfer;

import android.text.Editable;
import android.text.TextWatcher;

class AddBlackListTextWatcher implements TextWatcher
{
    final AddBlackList list;

    AddBlackListTextWatcher(AddBlackList listRef)
    {
        list = listRef;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void afterTextChanged(Editable s)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        list.isDirty = s.length() > 0;
        list.upadteOkButton(list.isDirty);
    }
}
