package com.android.contacts.list;

import android.content.Intent;
import android.net.Uri;

/**
 * What a contact picker reports to its host.
 */
public interface OnContactPickerActionListener {
    void onPickContactAction(Uri contactUri);

    void onPickSingleContact(Uri contactUri);

    void onEditContactAction(Uri contactLookupUri);

    void onShortcutIntentCreated(Intent intent);
}
