/*
 * Models an expandable group of download history entries and tracks which entries are selected,
 * keyed by URL. Selection lives in a URL-to-flag map kept apart from the child list, so inserting
 * or moving children leaves the selection unchanged. selectAll rebuilds the map from the current
 * children. The type separates header groups from item groups.
 */
package com.talrobex.privacy.download.data;

import com.talrobex.privacy.base.ItemSet;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.video.cap.download.contentprovider.DownloadHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryGroup extends ExpandableGroup<DownloadHistory> implements ItemSet<String> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Holds whatever the constructor was given, meant to be TYPE_HEADER or TYPE_ITEM; nothing here
     * checks it.
     */
    private int type;

    /**
     * A URL can map to false after it is toggled off, so the map's size is not the selection
     * count; countSelected counts only the true values.
     */
    private Map<String, Boolean> selectedStates = new HashMap<>();

    public HistoryGroup(int type, String title, List<DownloadHistory> items) {
        super(title, items);
        this.type = type;
    }

    @Override
    public boolean containsItem(String item) {
        Boolean selected = selectedStates.get(item);
        return selected != null && selected;
    }


    @Override
    public void addItem(String item) {
        // Toggles the flag: a selected URL becomes false, and an absent or unselected URL becomes
        // true.
        putItem(item, !containsItem(item));
    }

    public void clearSelection() {
        selectedStates.clear();
    }

    public int getType() {
        return type;
    }

    public int countSelected() {
        int count = 0;
        for (boolean b : selectedStates.values()) {
            if (b) {
                count++;
            }
        }
        return count;
    }

    public int getChildCount() {
        return getItems() == null ? 0 : getItems().size();
    }

    public void selectAll() {
        List<DownloadHistory> children = getItems();
        selectedStates.clear();
        if (children != null) {
            for (DownloadHistory child : children) {
                selectedStates.put(child.getUrl(), true);
            }
        }
    }

    public DownloadHistory getChild(int childIndex) {
        List<DownloadHistory> children = getItems();
        // An out-of-range or negative index returns null instead of throwing.
        if (children == null || children.isEmpty() || childIndex < 0 || childIndex >= children.size()) {
            return null;
        }
        return children.get(childIndex);
    }

    public void removeSelection(String url) {
        if (selectedStates == null) {
            return;
        }
        selectedStates.remove(url);
    }


    public void addChild(int index, DownloadHistory downloadHistory) {
        List<DownloadHistory> children = getItems();
        if (children != null) {
            // index must lie between 0 and the current size, or the list add throws.
            children.add(index, downloadHistory);
        }
    }

    public void moveChild(int from, int to) {
        List<DownloadHistory> children = getItems();
        int max = Math.max(from, to);
        if (children != null && children.size() > max) {
            // With a list [a, b, c], from = 0 and to = 2: removing a leaves [b, c], and adding at
            // 2 gives [b, c, a]. The size > max guard keeps both indices valid.
            children.add(to, children.remove(from));
        }
    }

    @Override
    public void putItem(String item, boolean selected) {
        selectedStates.put(item, selected);
    }
}
