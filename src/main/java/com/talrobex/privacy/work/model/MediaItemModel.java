package com.talrobex.privacy.work.model;

import androidx.annotation.NonNull;

import com.talrobex.privacy.baseadapter.BaseAdapterItem;
import com.talrobex.privacy.model.Media;

public class MediaItemModel extends BaseAdapterItem {
    private Media media;

    public MediaItemModel(@NonNull Media media) {
        this.media = media;
    }

    /**
     * Selection state lives on the wrapped Media, so all models wrapping the same Media share it.
     */
    public void setSelected(boolean selected) {
        media.selected = selected;
    }

    public boolean isSelected() {
        return media.selected;
    }

    public Media getMedia() {
        return media;
    }
}
