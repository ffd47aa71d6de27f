/*
 * Callbacks through which a page receives selection state and reload requests.
 */
package com.talrobex.privacy.ui.activity.importfile;

import com.talrobex.privacy.model.Media;

import java.util.List;

public interface MediaPageRefreshable {
    void notifyChanged(List<Media> selectedItem, boolean allSelected);
    void reload();
}
