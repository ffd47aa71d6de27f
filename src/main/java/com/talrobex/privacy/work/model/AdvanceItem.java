package com.talrobex.privacy.work.model;

import android.graphics.drawable.Drawable;

/**
 * 主页高级功能列表的一行，kind 决定点击后打开的页面
 */
public class AdvanceItem {
    public String title;
    public String description;
    public Drawable iconDrawable;
    public String iconPath;
    public int sourceType;
    public int type;
    public int kind;
    public boolean checked;
}
