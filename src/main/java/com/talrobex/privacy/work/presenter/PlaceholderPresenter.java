/*
 * Presenter for the placeholder view with no behavior beyond BasePresenter.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.PlaceholderContract;

public class PlaceholderPresenter extends BasePresenter<PlaceholderContract.View> {


}
