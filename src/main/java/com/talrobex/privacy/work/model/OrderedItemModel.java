package com.talrobex.privacy.work.model;

public class OrderedItemModel extends ItemModel {
    public int secondCount;
    public int count;

    /**
     * Passes icon, title and type to ItemModel unchanged.
     */
    public OrderedItemModel(int icon, int title, int type) {
        super(icon, title, type);
    }
}
