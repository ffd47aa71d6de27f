/*
 * Base RecyclerView adapter for the clean-result screen, whose rows are CleanResultWrapper entries
 * of two view types: 1 for a native ad and 2 for a function recommendation. onCreateViewHolder
 * inflates the matching layout and builds a NativeAdViewHolder or FunctionRecommendViewHolder with
 * the result type that the subclass returns from getResultType. onBindViewHolder gives the holder
 * the shared ResultClickListener, binds the wrapper, and for ad holders copies back whether the ad
 * was shown, which isAdShowing then reports. update swaps in a new list and refreshes every row.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.listener.ResultClickListener;
import com.talrobex.privacy.work.model.clean.AdItemModel;
import com.talrobex.privacy.work.model.clean.BaseCleanResultItemModel;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;
import com.talrobex.privacy.work.model.clean.FunctionRecommendItemModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCleanResultAdapter extends RecyclerView.Adapter<BaseCleanResultAdapter.BaseCleanResultItemViewHolder<? extends BaseCleanResultItemModel>> {

    /**
     * Kept by reference, not copied; the constructor and update both replace it with the caller's
     * list, which may be null.
     */
    protected List<CleanResultWrapper<? extends BaseCleanResultItemModel>> list = new ArrayList<>();

    protected Context context;
    protected ResultClickListener listener;
    /**
     * Reflects only the most recently bound ad holder; it starts false and is not reset when the
     * list changes.
     */
    private boolean isAdShowSuccess = false;


    public BaseCleanResultAdapter(List<CleanResultWrapper<? extends BaseCleanResultItemModel>> list, Context context, ResultClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseCleanResultItemViewHolder<? extends BaseCleanResultItemModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1: native ad, 2: function recommendation
        switch (viewType) {
            case 1:
                return onCreateNativeAdViewHolder(parent, viewType);
            case 2:
                return onCreateFunctionRecommendViewHolder(parent, viewType);
            default:
                // Any other type is logged and yields null; the null check at the start of
                // onBindViewHolder covers that holder.
                Logger.error("type:" + viewType);
                return null;
        }
    }


    @Override
    public void onBindViewHolder(BaseCleanResultItemViewHolder<? extends BaseCleanResultItemModel> holder, int position) {
        if (holder == null)
            return;
        // Set before binding so a click handler created in onBindData already sees the listener.
        holder.setCleanResultListener(listener);
        // Raw type so a wrapper of any item model can be handed to the holder's typed onBindData.
        CleanResultWrapper wrapper = list.get(position);
        // A null wrapper or item leaves the holder showing its previous content.
        if (wrapper != null && wrapper.item != null) {
            holder.onBindData(wrapper, position);
        }
        // Read right after onBindData, since NativeAdViewHolder records the result of its showAd
        // call there.
        if (holder instanceof NativeAdViewHolder){
            isAdShowSuccess = ((NativeAdViewHolder) holder).isAdShowSuccess();
        }
    }


    private BaseCleanResultItemViewHolder<FunctionRecommendItemModel> onCreateFunctionRecommendViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_clean_result_function_recommend, parent, false);
        return new FunctionRecommendViewHolder(itemView, getResultType());
    }


    private BaseCleanResultItemViewHolder<AdItemModel> onCreateNativeAdViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_clean_result_native_ad, parent, false);
        return new NativeAdViewHolder(itemView, getResultType());
    }


    /**
     * Passed to every holder this adapter creates; NativeAdViewHolder turns it into an ad scene.
     */
    protected abstract int getResultType();


    protected abstract BaseCleanResultItemViewHolder onCreateHeaderViewHolder(Context context, ViewGroup parent, int viewType);


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each wrapper's type must be 1 or 2 to get a holder; the list must be non-null here.
        return list.get(position).type;
    }


    public boolean isAdShowing() {
        return isAdShowSuccess;
    }

    /**
     * Holds the result type and the click listener that the adapter sets before each bind.
     */
    public abstract static class BaseCleanResultItemViewHolder<T extends BaseCleanResultItemModel> extends RecyclerView.ViewHolder {

        protected int resultType;
        protected ResultClickListener listener;


        public BaseCleanResultItemViewHolder(View itemView, int resultType) {
            super(itemView);
            this.resultType = resultType;
        }


        public void setCleanResultListener(ResultClickListener listener) {
            this.listener = listener;
        }

        public abstract void onBindData(CleanResultWrapper<T> wrapper, int position);
    }

    /**
     * The whole list reference is replaced and every row is rebound.
     */
    public void update(List<CleanResultWrapper<? extends BaseCleanResultItemModel>> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
