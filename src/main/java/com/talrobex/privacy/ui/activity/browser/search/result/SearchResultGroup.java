/*
 * Holds a titled, typed list of search result items. The constructor copies the items it is given,
 * so later changes to the caller's list do not reach the group. Lookups by position return null
 * instead of throwing when the position is out of range.
 */
package com.talrobex.privacy.ui.activity.browser.search.result;

import java.util.ArrayList;
import java.util.List;

public class SearchResultGroup {

    private final List<SearchResultItem> items = new ArrayList<>();
    /**
     * Stored exactly as given; the Type constants are the only values defined for it, and nothing
     * here checks them.
     */
    private int type;
    private String title;

    /**
     * A null list yields an empty group rather than an error.
     */
    public SearchResultGroup(List<? extends SearchResultItem> items, int type, String title) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.type =type;
        this.title = title;
    }

    public SearchResultItem getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return items.size();
    }

    public String getItemLabel(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).getLabel();
        }
        return null;
    }

    public void removeItem(SearchResultItem item) {
        if (item == null) {
            return;
        }
        // Removes only the first element that is equal to the argument; an item that is not in the
        // list leaves the list unchanged.
        items.remove(item);
    }

    public int getType() {
        return type;
    }

    public static class Type {
        public static final int TYPE_PRIMARY = 0;
        public static final int TYPE_SECONDARY = 1;
    }
}
