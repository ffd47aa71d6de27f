package com.talrobex.privacy.work.model.clean;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class CleanCardModel {
    public int type;
    @StringRes
    public int titleRes;
    public String desc;
    @DrawableRes
    public int iconRes;
    public boolean enabled;  //是否启用
}
