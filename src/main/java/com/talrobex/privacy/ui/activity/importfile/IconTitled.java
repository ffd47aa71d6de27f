/*
 * Contract for objects that supply an int icon and a title string.
 */
package com.talrobex.privacy.ui.activity.importfile;

public interface IconTitled {
    int getIcon();

    String getTitle();
}
