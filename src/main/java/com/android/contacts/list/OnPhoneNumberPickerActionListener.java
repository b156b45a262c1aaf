package com.android.contacts.list;

import android.content.Intent;
import android.net.Uri;

/**
 * What a phone number picker reports to its host.
 */
public interface OnPhoneNumberPickerActionListener {
    void onPickPhoneNumberAction(Uri dataUri);

    void onShortcutIntentCreated(Intent intent);

    void onHomeInActionBarSelected();
}
