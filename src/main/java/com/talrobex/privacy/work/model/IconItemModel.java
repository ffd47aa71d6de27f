/*
 * Item model that adds a drawable resource id, iconRes, separate from the icon value given to
 * ItemModel; iconRes stays 0 until setIconRes is called.
 */
package com.talrobex.privacy.work.model;

import androidx.annotation.DrawableRes;

public class IconItemModel extends ItemModel {
    @DrawableRes
    private int iconRes = 0;

    public IconItemModel(int icon, int title, int type) {
        super(icon, title, type);
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
