/*
 * Concrete clean-result adapter that returns the result type given to its constructor, so every
 * holder it creates, including the ad scene lookup, uses that one type. It supplies no header
 * holder.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.content.Context;
import android.view.ViewGroup;

import com.talrobex.privacy.work.listener.ResultClickListener;
import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

import java.util.List;

public class CommonClearResultAdapter extends BaseCleanResultAdapter {

    private int resultType;

    public CommonClearResultAdapter(List<CleanResultWrapper<? extends BaseCleanResultItemModel>> list, Context context, ResultClickListener listener, int resultType) {
        super(list, context, listener);
        this.resultType = resultType;
    }


    @Override
    protected int getResultType() {
        return resultType;
    }


    @Override
    protected BaseCleanResultItemViewHolder onCreateHeaderViewHolder(Context context, ViewGroup parent, int viewType) {
        // No header row for this adapter.
        return null;
    }

}
