package com.android.contacts;

import java.util.Locale;

public class ContactsUtils {

    public static boolean isEnglishLanguage() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
