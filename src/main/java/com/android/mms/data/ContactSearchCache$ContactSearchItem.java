/*
 * Packs a contact's number and name pinyin entries into char arrays, flattening the entries with
 * separator characters.
 */
package com.android.mms.data;

import java.util.ArrayList;

import mifx.miui.util.TypedStrings;

public class ContactSearchCache$ContactSearchItem {
    public char[] numberCharArr;

    public char[] namePinyinListCharArr;

    ContactSearchCache$ContactSearchItem(String number, ArrayList<TypedStrings> namePinyinList) {
        this.numberCharArr = number.toCharArray();
        StringBuilder strBuilder = new StringBuilder();
        for (TypedStrings tmp_pinyin : namePinyinList) {
            // Each entry becomes key, value and type joined by '\002', so key "Li", value "li",
            // type 1 gives "Li\002li\0021".
            strBuilder.append(tmp_pinyin.key).append('\002').append(tmp_pinyin.value)
                    .append('\002').append(tmp_pinyin.type);
            if (strBuilder.length() == 0)
                continue;
            // Appended after every entry, including the last.
            strBuilder.append('\001');
        }
        this.namePinyinListCharArr = strBuilder.toString().toCharArray();
    }
}
