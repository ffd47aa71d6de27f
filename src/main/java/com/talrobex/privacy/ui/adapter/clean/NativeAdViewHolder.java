/*
 * Shows a native ad inside a clean-result row. The ad scene is derived once from the result type
 * through CleanResultView.getAdSceneFromResultType, and each bind asks AdManager to show the
 * wrapper's adId in the item view, storing the returned success flag for BaseCleanResultAdapter to
 * read. AdShowCallback only logs whether the show failed or succeeded.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.text.TextUtils;
import android.view.View;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.ads.AdManager;
import com.talrobex.privacy.ui.widget.clean.CleanResultView;
import com.talrobex.privacy.work.model.clean.AdItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

public final class NativeAdViewHolder extends BaseCleanResultAdapter.BaseCleanResultItemViewHolder<AdItemModel> {

    private final String scene;
    private boolean isAdShowSuccess = false;

    public NativeAdViewHolder(View itemView, int resultType) {
        super(itemView, resultType);
        // Fixed for the holder's lifetime because resultType does not change after construction.
        scene = CleanResultView.getAdSceneFromResultType(resultType);
    }

    /**
     * Package-private; read by BaseCleanResultAdapter right after each bind.
     */
    boolean isAdShowSuccess() {
        return isAdShowSuccess;
    }

    @Override
    public void onBindData(CleanResultWrapper<AdItemModel> wrapper, int position) {
        // With no scene nothing is shown and the flag keeps its previous value, false on a new
        // holder.
        if (TextUtils.isEmpty(scene)) return;

        // wrapper.item must be non-null; the adapter only calls this when it is.
        isAdShowSuccess = AdManager.getInstance().showAd(itemView.getContext(), wrapper.item.adId, itemView, true, new AdShowCallback(scene, resultType, wrapper, itemView));
    }


    /**
     * Static, so it holds no reference to the holder, only the scene, type, wrapper and view
     * passed in.
     */
    private static class AdShowCallback extends AdManager.AdShowListener {

        String scene;
        CleanResultWrapper<AdItemModel> resultModel;
        View itemView;
        private final int resultType;

        public AdShowCallback(String scene, int resultType, CleanResultWrapper<AdItemModel> wrapper, View itemView) {
            this.scene = scene;
            this.resultType = resultType;
            this.resultModel = wrapper;
            this.itemView = itemView;
        }


        @Override
        public void onShowFailure() {
            Logger.log("AdMgr", "结果页： type " + resultType + " ad show failure");
        }

        @Override
        public void onShowSuccess() {
            // Nothing is logged if no item view was given.
            if (itemView == null) return;
            Logger.log("AdMgr", "结果页： type " + resultType + " ad show success");
        }
    }
}
