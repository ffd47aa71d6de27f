/*
 * Plain holder describing one mail-capable activity: label, icon, package and activity names, plus
 * two flags.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.graphics.drawable.Drawable;

/**
 * 可以填充邮件的应用
 */
public class MailAppInfo {
    public Drawable icon;
    public String label;
    public String packageName;
    public String activityName;
    public boolean compactIcon;
    public boolean preferred;
}
