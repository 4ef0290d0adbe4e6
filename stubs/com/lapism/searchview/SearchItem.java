/*
 * Stand-in for the search-view library's suggestion item (the library is not served by any
 * registry; see SearchView). One row of the suggestion list: its text.
 */
package com.lapism.searchview;

public class SearchItem {

    private final CharSequence text;

    public SearchItem(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
