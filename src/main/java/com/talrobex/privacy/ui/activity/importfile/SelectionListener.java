package com.talrobex.privacy.ui.activity.importfile;

import com.talrobex.privacy.model.Media;

import java.util.List;

/**
 * Receives a selection flag together with the media items it applies to.
 */
public interface SelectionListener {
    void onSelectedChanged(boolean selected, List<? extends Media> media);
}
