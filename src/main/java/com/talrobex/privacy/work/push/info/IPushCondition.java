/*
 * Contract for a parcelable push candidate: shouldNotify gates posting, and the other methods
 * supply the key, text, icons, type and target intent.
 */
package com.talrobex.privacy.work.push.info;

import android.content.Intent;
import android.os.Parcelable;

public interface IPushCondition extends Parcelable{
    boolean shouldNotify();

    Intent getIntent();

    void setKey(String key);


    String getContent();

    String getActionUrl();

   String getTitle();

    int getIconRes();

    int getType();

    int getPushIcon();

}
