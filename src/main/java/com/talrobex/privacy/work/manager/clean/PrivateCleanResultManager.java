/*
 * Builds the private-message clean-result cards from the private-message page of CleanResultCache.
 * CleanResultHelper turns each cached or default item into a card using that same key. The
 * resulting wrappers are appended through addItem during the base class's loadItems, after any
 * headers.
 */
package com.talrobex.privacy.work.manager.clean;

import android.content.Context;

import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultHelper;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.List;

/**
 * 私密消息清理结果
 */
public class PrivateCleanResultManager extends CleanResultManager {

    public PrivateCleanResultManager(Context context) {
        super(context);
    }

    /**
     * Returns the shared header list, null until addHeader is first called; loadItems skips a null
     * list.
     */
    @Override
    public List<CleanResultWrapper<CleanResultHeaderItemModel>> getHeaderItems() {
        return this.headerItems;
    }

    @Override
    protected void loadSourceItems(boolean cached) {
        List<BaseCleanResultItemModel> listInfo = CleanResultCache.getInstance().getItems(CleanResultCache.PRIVATE_MESSAGE_PAGE_KEY);
        for (BaseCleanResultItemModel item : listInfo) {
            CleanResultWrapper<? extends BaseCleanResultItemModel> cleanResultModelWrapper
                    = CleanResultHelper.getInstance().buildResultCard(context, item, CleanResultCache.PRIVATE_MESSAGE_PAGE_KEY);
            // Items for which the helper builds no card are left out.
            if (cleanResultModelWrapper == null) {
                continue;
            }
            addItem(cleanResultModelWrapper);
        }
    }
}
