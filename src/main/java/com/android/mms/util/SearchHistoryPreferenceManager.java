/*
 * Saves a list of name and number pairs to a private shared preferences file and reads it back.
 * The list is stored as a count key plus indexed keys, such as name0 and number0 for the first
 * entry, and reading stops at the stored count.
 */
package com.android.mms.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class SearchHistoryPreferenceManager {
    public static final String SEARCH_HISTORY_PREFERENCE = "search_history_preferences";
    public static final String COUNT_PREFERENCE_KEY_NAME = "count";
    public static final String NAME_PREFERENCE_KEY_PREFIX = "name";
    public static final String NUMBER_PREFERENCE_KEY_PREFIX = "number";

    public static class SearchHistoryResultItem {
        public String name = "";
        public String number = "";

        public SearchHistoryResultItem(String n, String num) {
            name = n;
            number = num;
        }
    }

    public static SharedPreferences getMmsSharedPreferences(Context context) {
        return context.getSharedPreferences(SEARCH_HISTORY_PREFERENCE,
                Context.MODE_PRIVATE);
    }

    /**
     * Null input writes nothing; keys from an earlier, longer list stay in the file but are never
     * read, because reading stops at the new count.
     */
    public static void saveSearchHistory(Context context,
            List<SearchHistoryResultItem> result) {
        if (result == null || context == null) {
            return;
        }
        SharedPreferences sp = SearchHistoryPreferenceManager.getMmsSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(COUNT_PREFERENCE_KEY_NAME, result.size());
        for (int i = 0; i < result.size(); i++) {
            SearchHistoryResultItem item = result.get(i);
            editor.putString(NAME_PREFERENCE_KEY_PREFIX + i, item.name);
            editor.putString(NUMBER_PREFERENCE_KEY_PREFIX + i, item.number);
        }
        // commit writes synchronously, so the history is on disk when this returns.
        editor.commit();
    }

    // return actual size
    public static int getSearchHistory(Context context,
            List<SearchHistoryResultItem> result) {
        // Returns 0 for a null list; otherwise the number of entries added, which can be fewer
        // than the stored count.
        int count = 0;
        if (result != null) {
            result.clear();
            SharedPreferences sp = SearchHistoryPreferenceManager.getMmsSharedPreferences(context);
            count = sp.getInt(COUNT_PREFERENCE_KEY_NAME, 0);
            String name;
            String number;
            SearchHistoryResultItem item;
            for (int i = 0; i < count; i++) {
                name = sp.getString(NAME_PREFERENCE_KEY_PREFIX + i, "");
                number = sp.getString(NUMBER_PREFERENCE_KEY_PREFIX + i, "");
                item = new SearchHistoryResultItem(name, number);
                // Entries whose name is empty, including keys absent from the file, are skipped.
                if (!"".equals(item.name) && !"".equals(item.name)) {
                    result.add(item);
                }
            }
            count = result.size();
        }
        return count;
    }
}
