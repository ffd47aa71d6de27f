package com.talrobex.privacy.work.model.clean;

import androidx.annotation.DrawableRes;

/**
 * Header row of the clean result list, adding display fields to the base type.
 */
public class CleanResultHeaderItemModel extends BaseCleanResultItemModel {
    public String title;
    public String desc;
    public long size;
    public String buttonText;
    @DrawableRes
    public int iconRes;
}
