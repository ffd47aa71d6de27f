package com.talrobex.privacy.work.model;

/**
 * 列表的一项：标题、说明、类型（1 为开关项）和选中状态
 */
public class AppItemModel {
    public String title;
    public String summary;
    public int type;
    public boolean checked;
}
