/*
 * Declares an activity on the shared BaseActivity base that returns no presenter, a layout id of 0
 * and an empty view setup.
 */
package com.talrobex.privacy.ui.activity.notification.message;

import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.base.BasePresenter;

public class NotificationMessageResultActivity extends BaseActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }
}
