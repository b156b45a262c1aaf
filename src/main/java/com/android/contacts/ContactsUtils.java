package com.android.contacts;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import mifx.miui.msim.DualSimModels;

public class ContactsUtils {
    /** What the call log stores for a hidden, an unknown and a pay phone caller. */
    private static final String[] UNKNOWN_NUMBERS = {"-1", "-2", "-3"};

    /** True on screens of the large size class and up. */
    public static boolean isLargeUiMode() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Contact ids are positive and a number without a contact has -1; the other negative ids are
     * the yellow-page entries that the T9 lookup lists.
     */
    public static boolean isYellowPageIdInT9Lookup(long id) {
        return id < -1;
    }

    public static boolean supportDualSimCards() {
        return DualSimModels.supportDualSimCards();
    }

    public static boolean isUnknownNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return true;
        }
        for (String unknown : UNKNOWN_NUMBERS) {
            if (unknown.equals(number)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnglishLanguage() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
