/*
 * Presenter for the reserved view; it adds nothing beyond BasePresenter.
 */
package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.ReservedContract;

public class ReservedPresenter extends BasePresenter<ReservedContract.View> implements ReservedContract.Presenter {


}
