package com.talrobex.privacy.work.model.clean;

/**
 * Only adId is set here; type keeps its default of 0.
 */
public class AdItemModel extends BaseCleanResultItemModel{
    public final String adId;

    public AdItemModel(String adId) {
        this.adId = adId;
    }
}
