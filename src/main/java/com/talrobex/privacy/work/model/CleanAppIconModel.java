package com.talrobex.privacy.work.model;

import android.graphics.drawable.Drawable;

/**
 * Adds a drawable icon to the fields inherited from AppItemModel.
 */
public class CleanAppIconModel extends AppItemModel{
    public Drawable icon;
}
