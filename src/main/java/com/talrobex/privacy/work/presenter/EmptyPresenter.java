package com.talrobex.privacy.work.presenter;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.contract.EmptyContract1;

/**
 * Adds no behaviour beyond BasePresenter.
 */
public class EmptyPresenter extends BasePresenter<EmptyContract1.View2> implements EmptyContract1.Presenter {
}
