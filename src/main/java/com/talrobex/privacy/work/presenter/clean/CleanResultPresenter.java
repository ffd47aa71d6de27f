/*
 * Delegates result-item loading to a manager that CleanResultManagerFactory builds on each call
 * from the view's result type and the context.
 */
package com.talrobex.privacy.work.presenter.clean;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.work.clean.result.CleanResultContract;
import com.talrobex.privacy.work.manager.clean.CleanResultManagerFactory;
import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.List;

public class CleanResultPresenter extends BasePresenter<CleanResultContract.CleanResultView2>
        implements CleanResultContract.CleanResultLoader {

    /**
     * The manager type comes from getView().getResultType(). Without both a context and a view
     * attached, null is returned instead of a list, so callers must handle null.
     */
    @Override
    public List<CleanResultWrapper<? extends BaseCleanResultItemModel>> loadItems(int resultType, boolean isCleanReport) {
        if (getContext() != null && getView() != null) {
            return CleanResultManagerFactory.create(getView().getResultType(), getContext()).loadItems(isCleanReport);
        }

        return null;
    }
}
