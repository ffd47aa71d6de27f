package com.talrobex.privacy.work.model;

/**
 * One row of a settings list. type (or displayMode on the main settings screen) picks the row's
 * control: 1 switch, 2 arrow, otherwise the value text.
 */
public class SettingItem {
    public int id;
    public int type;
    public int displayMode;
    public String title;
    public String detail;
    public String value;
    public boolean checked;
    public boolean enabled;
    public boolean switchOn;
    public int badgeType;
}
