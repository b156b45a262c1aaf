/*
 * Static helpers for contact actions: a dialog to save a number as a new or existing contact, and
 * adding or removing a number on the blacklist. Both blacklist methods normalize the number first,
 * and they only log when it is empty or null.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import ixtavex.android.app.AlertDialogBuilder;

import com.android.mms.MmsApp;
import com.miui.antispam.firewall.MessageTextUtils;
import com.miui.mmslite.R;
import com.xiaomi.mms.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import mifx.miui.provider.ContactFilter;
import mifx.miui.telephony.PhoneNumberUtils2;

public class ContactUtils {
    private static final String TAG = "ContactUtils";

    /**
     * Offers to create a new contact with the number or to add it to an
     * existing contact.
     *
     * @param context the context used to show the dialog and start the editor
     * @param number the phone number to add
     */
    public static void showAddContact(final Context context, final String number) {
        // Item order matters: index 0 creates a new contact and index 1 adds to an existing one,
        // matching the which values handled below.
        final String[] items = {
            context.getString(R.string.callrecordview_item_newcontact),
            context.getString(R.string.non_phone_add_to_contacts)
        };

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // new raw contact
                    Bundle bundle = new Bundle();
                    bundle.putString(Insert.PHONE, number);
                    // Insert on the contacts URI opens the editor for a fresh contact with the
                    // phone field prefilled.
                    Intent addIntent = new Intent(Intent.ACTION_INSERT,
                            Contacts.CONTENT_URI);
                    addIntent.putExtras(bundle);
                    context.startActivity(addIntent);
                } else if (which == 1) {
                    // add to an existing contact
                    Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    // Insert-or-edit with the raw contact item type lets the user pick an existing
                    // contact to receive the number.
                    i.setType(RawContacts.CONTENT_ITEM_TYPE);
                    Bundle bundle = new Bundle();
                    bundle.putString(Insert.PHONE, number);
                    i.putExtras(bundle);
                    context.startActivity(i);
                }
            }
        });
        builder.show();
    }

    public static void addToBlacklist(Context context, String number) {
        List<String> blockingNums = new ArrayList<String>();
        if (TextUtils.isEmpty(number)) {
            LogHelper.verbose(TAG, "number is null");
        } else {
            String normalizedNumber = PhoneNumberUtils2.normalizeNumber(number);
            // Membership is checked against the normalized number, and a number already listed is
            // skipped with a log line. The list therefore holds at most one number.
            if (!ContactFilter.isInBlacklist2(MmsApp.getApplication(), normalizedNumber)) {
                blockingNums.add(normalizedNumber);
            } else {
                LogHelper.verbose(TAG, "number " + normalizedNumber + " has been in black list");
            }
            if (!blockingNums.isEmpty()) {
                // 设置黑名单
                MessageTextUtils.addToBlacklist(context, blockingNums.toArray(new String[0]));
            }
        }
    }

    public static void removeFromBlacklist(Context context, String number) {
        List<String> unblockingNums = new ArrayList<String>();
        if (TextUtils.isEmpty(number)) {
            LogHelper.verbose(TAG, "number is null");
        } else {
            final String normalizedNumber = PhoneNumberUtils2.normalizeNumber(number);
            // The membership check only chooses the log message; both removal calls below run for
            // any non-empty number.
            if (ContactFilter.isInBlacklist2(context, normalizedNumber)) {
                unblockingNums.add(normalizedNumber);
            } else {
                LogHelper.verbose(TAG, "number " + normalizedNumber + " is not in black list");
            }
            // Removes the normalized number from the contact filter's blacklist and then unblocks
            // it through the message text utilities.
            ContactFilter.removeFromBlacklist(context, normalizedNumber);
            MessageTextUtils.unblockNumber(context, normalizedNumber);
        }

    }
}
