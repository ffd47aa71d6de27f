/*
 * Binds IconItemModel entries to titled icon rows and passes taps to the base listener. It also
 * observes an event key for the privacy browser badge: when a false value arrives while the stored
 * badge setting is on, it turns the setting off, clears the badge of the first type 1 item and
 * redraws that row.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.EventBusUtils;
import com.talrobex.privacy.work.model.IconItemModel;

public class MainPrivacyTitleAdapter extends MainRecyclerAdapter<IconItemModel, MainPrivacyTitleViewHolder> {

    public MainPrivacyTitleAdapter(Context context) {
        super(context);
        // The context is cast to LifecycleOwner, so the adapter must be built with a context that
        // is one; any other throws ClassCastException here.
        EventBusUtils.observe("key_visible_privacy_browser_update_badge", (LifecycleOwner) context, (value) -> {
            // Once the badge setting is off, later events are ignored.
            if (!PrivacySettings.getShowPrivacyBrowserUpdateBadge()) {
                return;
            }
            // Drops non-Boolean values, null included, before the unboxing cast.
            if (!(value instanceof Boolean)) {
                return;
            }
            boolean show = (boolean) value;
            int itemCount = mItems == null ? 0 : mItems.size();
            for (int i = 0; i < itemCount; i++) {
                IconItemModel item = mItems.get(i);
                // Only the first type 1 item is handled; the loop stops there whether or not the
                // badge is hidden, and a true value changes nothing.
                if (item.type == 1) {
                    if (!show) {
                        PrivacySettings.setShowPrivacyBrowserUpdateBadge(false);
                        // Zero means no badge, which the view holder hides.
                        item.setIconRes(0);
                        notifyItemChanged(i);
                    }
                    break;
                }
            }
        });
    }

    @NonNull
    @Override
    public MainPrivacyTitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainPrivacyTitleViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_privacy_title_item, parent, false));
    }


    @Override
    protected void onBindMainItemViewHolder(MainPrivacyTitleViewHolder viewHolder, final int position) {

        if (mItems == null || position >= mItems.size()) {
            return;
        }
        final IconItemModel item = mItems.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position, item, viewHolder);
                }
            }
        });

        viewHolder.update(item);
    }
}
