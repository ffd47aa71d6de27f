package com.talrobex.privacy.work.model;

public class OrderedItemModel extends ItemModel {
    public int groupIndex;
    public int sortIndex;

    /**
     * Passes icon, title and type to ItemModel unchanged.
     */
    public OrderedItemModel(int icon, int title, int type) {
        super(icon, title, type);
    }
}
