/*
 * Base implementation of the clean-result contract that keeps headers and cards in two lazily
 * created lists. loadItems rebuilds the card list on every call. It clears the list, copies in the
 * registered headers, and then lets the subclass's loadSourceItems append cards through addItem,
 * so headers come before cards. Subclasses supply getHeaderItems and the card source.
 */
package com.talrobex.privacy.work.manager.clean;

import android.content.Context;

import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 清理结果处理抽象类
 */

public abstract class CleanResultManager implements CleanResultHandler {

    /**
     * Returned directly by loadItems, so a list a caller got earlier is cleared and refilled by
     * the next loadItems call.
     */
    protected List<CleanResultWrapper<? extends BaseCleanResultItemModel>> items;
    protected List<CleanResultWrapper<CleanResultHeaderItemModel>> headerItems;

    /**
     * Kept for subclasses, which pass it on when building cards.
     */
    protected Context context;

    public CleanResultManager(Context context) {
        this.context = context;
    }

    private List<CleanResultWrapper<? extends BaseCleanResultItemModel>> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    @Override
    public void addItem(CleanResultWrapper<? extends BaseCleanResultItemModel> model) {
        // Null wrappers are ignored rather than stored.
        if (model == null) {
            return;
        }
        getItems().add(model);
    }

    @Override
    public List<CleanResultWrapper<? extends BaseCleanResultItemModel>> loadItems(boolean cached) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            items.clear();
        }

        // getHeaderItems may return null when no header was added; both null and empty header
        // lists are skipped.
        List<CleanResultWrapper<CleanResultHeaderItemModel>> headerItems = getHeaderItems();
        if (headerItems != null && !headerItems.isEmpty()) {
            items.addAll(headerItems);
        }

        loadSourceItems(cached);

        return items;
    }

    @Override
    public void addHeader(CleanResultWrapper<CleanResultHeaderItemModel> headerModel) {
        if (headerModel == null) {
            return;
        }
        if (headerItems == null) {
            headerItems = new ArrayList<>();
        }
        headerItems.add(headerModel);
    }

    protected abstract void loadSourceItems(boolean cached);
}
