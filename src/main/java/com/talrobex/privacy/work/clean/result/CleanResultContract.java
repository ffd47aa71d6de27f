/*
 * Pairs a clean-result view, which reports its result type, with a loader that builds the wrapped
 * result items for a given type and can be asked to refresh them.
 */
package com.talrobex.privacy.work.clean.result;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.List;

public interface CleanResultContract {

    interface CleanResultView2 extends BaseView {

        void initCleanResultView();

        void showCleanResultView();

        int getResultType();

    }


    interface CleanResultLoader {

        List<CleanResultWrapper<? extends BaseCleanResultItemModel>> loadItems(int resultType,boolean refresh);

    }

}
