package com.talrobex.privacy.work.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * 主页的一项：图标、标题和类型，点击时按 type 分发
 */
public class ItemModel {
    @DrawableRes
    public int icon;
    @StringRes
    public int title;
    public int type;

    public ItemModel(@DrawableRes int icon, @StringRes int title, int type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }
}
