/*
 * Stand-in for the search-view library's search history (the library is not served by any
 * registry; see SearchView). Keeps the most recent searches, newest first, in the app's private
 * preferences; SearchAdapter lists them above the other suggestions.
 */
package com.lapism.searchview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable {

    private static final String PREFS = "search_history";
    private static final String KEY = "items";
    private static final int MAX_ITEMS = 10;

    private final SharedPreferences preferences;

    public SearchHistoryTable(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Puts the item first; an equal older entry is dropped, and so is the oldest past the limit. */
    public void addItem(SearchItem item) {
        String text = item.getText() == null ? "" : item.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        List<String> items = getTexts();
        items.remove(text);
        items.add(0, text);
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        preferences.edit().putString(KEY, TextUtils.join("\n", items)).apply();
    }

    /** The stored searches, newest first. */
    public List<SearchItem> getAllItems() {
        List<SearchItem> result = new ArrayList<>();
        for (String text : getTexts()) {
            result.add(new SearchItem(text));
        }
        return result;
    }

    private List<String> getTexts() {
        List<String> items = new ArrayList<>();
        String stored = preferences.getString(KEY, "");
        for (String text : stored.split("\n")) {
            if (!text.isEmpty()) {
                items.add(text);
            }
        }
        return items;
    }
}
