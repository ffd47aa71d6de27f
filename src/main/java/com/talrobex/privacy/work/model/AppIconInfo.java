/*
 * Plain holder for an app's icon, display name, package name and category, with no behaviour.
 */
package com.talrobex.privacy.work.model;

import android.graphics.drawable.Drawable;

/**
 * app icon 信息
 */
public class AppIconInfo {
    public Drawable icon;
    public String appName;
    public String packageName;
    public String category;
}
