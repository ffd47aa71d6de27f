/*
 * View contract presenters use to reach the context, finish the screen and get its BaseActivity.
 */
package com.talrobex.privacy.base;

import android.content.Context;

public interface BaseView {
    Context getContext();

    void finishActivity();

    BaseActivity getBaseActivity();
}
