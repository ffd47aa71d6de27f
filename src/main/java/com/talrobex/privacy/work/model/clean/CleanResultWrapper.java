package com.talrobex.privacy.work.model.clean;

/**
 * type is the row kind, separate from item.type; CleanResultHelper uses 2 for recommend cards.
 */
public class CleanResultWrapper<T extends BaseCleanResultItemModel> {
    public int type;

    public T item;


    public CleanResultWrapper() {
    }

    public CleanResultWrapper(int type, T item) {
        this.type = type;
        this.item = item;
    }
}
