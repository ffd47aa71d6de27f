package com.talrobex.privacy.work.model;

import androidx.annotation.DrawableRes;

public class IconItemModel extends ItemModel {
    @DrawableRes
    private int iconRes = 0;

    /**
     * iconRes stays 0 until setIconRes is called.
     */
    public IconItemModel(int id, int groupIndex, int sortIndex) {
        super(id, groupIndex, sortIndex);
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
