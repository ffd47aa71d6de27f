/*
 * Contract for a clean-result list: callers register header wrappers and card wrappers, then ask
 * loadItems for the combined list, with the cached flag passed on to the implementation.
 */
package com.talrobex.privacy.work.manager.clean;

import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultHeaderItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.List;

/**
 * 清理结果处理
 */
public interface CleanResultHandler {

    void addHeader(CleanResultWrapper<CleanResultHeaderItemModel> headerModel);

    List<CleanResultWrapper<CleanResultHeaderItemModel>> getHeaderItems();

    void addItem(CleanResultWrapper<? extends BaseCleanResultItemModel> model);

    List<CleanResultWrapper<? extends BaseCleanResultItemModel>> loadItems(boolean cached);
}
