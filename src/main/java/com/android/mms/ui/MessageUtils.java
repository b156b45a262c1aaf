package com.android.mms.ui;

import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Helpers for messages and their addresses, shared by the screens and the store.
 */
public class MessageUtils {
    /** True for an address written as a phone number: digits with the usual signs and spacing. */
    public static boolean isPhoneNumber(String address) {
        return !TextUtils.isEmpty(address) && Patterns.PHONE.matcher(address).matches();
    }

    public static boolean isEmail(String address) {
        return !TextUtils.isEmpty(address) && Telephony.Mms.isEmailAddress(address);
    }
}
