package com.talrobex.privacy.work.presenter;

import android.content.Context;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.EmptyContract4;

/**
 * Holds only the context passed in; it has no other state or behaviour.
 */
public class HideAppLockPresenter extends BasePresenter<EmptyContract4.View2> implements EmptyContract4.Presenter {

    private Context context;

    public HideAppLockPresenter(Context context) {
        this.context = context;
    }
}
