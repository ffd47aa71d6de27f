package com.talrobex.privacy.work.model.clean;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.DrawableRes;

public class FunctionRecommendItemModel extends BaseCleanResultItemModel {
    public String title;
    public String desc;
    public String buttonText;
    @DrawableRes
    public int iconRes;
    public Intent intent;
    public String extra2;

    /**
     * The type argument picks the activity, not this model's type field; unknown types give null.
     */
    public Intent createIntent(Context context,int type,String from){
        return CleanResultHelper.getInstance().createIntent(context,type,from);
    }

}
