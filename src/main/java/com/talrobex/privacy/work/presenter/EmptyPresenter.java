/*
 * Presenter for the empty contract; it adds nothing beyond what BasePresenter already provides.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.EmptyContract;

public class EmptyPresenter extends BasePresenter<EmptyContract.View> implements EmptyContract.Presenter {
}
