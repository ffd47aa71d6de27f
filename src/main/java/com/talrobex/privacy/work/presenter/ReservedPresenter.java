package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.EmptyContract2;

/**
 * Presenter with no behaviour beyond BasePresenter.
 */
public class ReservedPresenter extends BasePresenter<EmptyContract2.View2> implements EmptyContract2.Presenter {


}
