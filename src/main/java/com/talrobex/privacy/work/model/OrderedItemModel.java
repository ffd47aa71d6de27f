package com.talrobex.privacy.work.model;

public class OrderedItemModel extends ItemModel {
    public int groupIndex;
    public int sortIndex;

    /**
     * Passes id, group index and sort index to ItemModel unchanged.
     */
    public OrderedItemModel(int id, int groupIndex, int sortIndex) {
        super(id, groupIndex, sortIndex);
    }
}
