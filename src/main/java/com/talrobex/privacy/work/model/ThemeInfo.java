package com.talrobex.privacy.work.model;

/**
 * One lock theme: the built-in one (empty themeName) or a theme app from the store.
 */
public class ThemeInfo {
    public String packageName;
    public String themeName;
    public int type;
    public int imageResId;
    public String imageUrl;
    public boolean selected;
    public String action;
    public String downloadUrl;
}
