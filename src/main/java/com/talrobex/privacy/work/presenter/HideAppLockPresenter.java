/*
 * Presenter for the hide-app-lock screen; it only stores the Context it receives and declares no
 * other members.
 */
package com.talrobex.privacy.work.presenter;

import android.content.Context;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.HideAppLockContract;

public class HideAppLockPresenter extends BasePresenter<HideAppLockContract.View> implements HideAppLockContract.Presenter {

    private Context context;

    public HideAppLockPresenter(Context context) {
        this.context = context;
    }
}
