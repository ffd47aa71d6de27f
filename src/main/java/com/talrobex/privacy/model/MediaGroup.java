package com.talrobex.privacy.model;

import com.talrobex.privacy.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Media grouped by artist (type 1) or album (type 2), with the ids of the checked items.
 */
public class MediaGroup<T extends Media> extends ExpandableGroup<T> {
    private final Set<Long> checkedIds = new HashSet<>();

    public MediaGroup(String title, int type) {
        super(title, new ArrayList<T>());
    }

    public void add(T media) {
        getItems().add(media);
    }

    public int getIcon() {
        return R.drawable.ic_small_music;
    }

    public boolean isChecked(long id) {
        return checkedIds.contains(id);
    }

    public void setChecked(Long id, boolean checked) {
        if (checked) {
            checkedIds.add(id);
        } else {
            checkedIds.remove(id);
        }
    }

    public boolean isAllChecked() {
        return !getItems().isEmpty() && checkedIds.size() == getItems().size();
    }

    public void checkAll() {
        for (T media : getItems()) {
            checkedIds.add(media.id);
        }
    }

    public void uncheckAll() {
        checkedIds.clear();
    }

    public void toggleAll() {
        if (isAllChecked()) {
            uncheckAll();
        } else {
            checkAll();
        }
    }
}
