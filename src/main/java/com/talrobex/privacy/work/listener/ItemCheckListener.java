/*
 * Callback for check-state changes of a group header, or of one BaseAppInfo item within a group.
 */
package com.talrobex.privacy.work.listener;

import com.talrobex.privacy.work.model.BaseAppInfo;

public interface ItemCheckListener {
    void onHeaderCheckChanged(boolean isChecked, int groupPosition);

    void onCheckedChanged(int groupPosition, BaseAppInfo item, int id, boolean isChecked);
}
