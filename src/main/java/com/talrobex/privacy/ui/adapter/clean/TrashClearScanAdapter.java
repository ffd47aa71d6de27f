/*
 * Shows the rows of the trash-scan screen, one per CleanCardModel, each with an icon and title
 * plus either a spinning loading image or a size text. The adapter reads from the list it was
 * given without copying it. bindData picks between the two states from the card's enabled flag and
 * resets the state it does not use, since holders are recycled between cards.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.clean.CleanCardModel;

import java.util.List;

public class TrashClearScanAdapter extends RecyclerView.Adapter<TrashClearScanAdapter.ViewHolder> {

    /**
     * The caller's list, read live; a null list gives zero items.
     */
    private List<CleanCardModel> mDatas;

    public TrashClearScanAdapter(List<CleanCardModel> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(mDatas.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trash_clear_scaning, parent, false);

        return new ViewHolder(view);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private ImageView ivLoading;
        private TextView tvSize;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            ivLoading = (ImageView) itemView.findViewById(R.id.iv_loading);
            tvSize = (TextView) itemView.findViewById(R.id.tv_size);
        }


        public void bindData(CleanCardModel cardModel) {
            ivIcon.setImageResource(cardModel.iconRes);
            // titleRes is a string resource id, so it goes through the resource overload of
            // setText.
            tvTitle.setText(cardModel.titleRes);
            // enabled shows the spinner and hides the size; otherwise the size text is shown and
            // the spinner stopped.
            if (cardModel.enabled) {
                tvSize.setVisibility(View.GONE);
                ivLoading.setVisibility(View.VISIBLE);
                // A new rotation is started on each bind, so a rebind of a loading row restarts
                // the spin.
                ivLoading.startAnimation(AnimationUtils.loadAnimation(ivLoading.getContext(), R.anim.common_loading_rotate));
            } else {
                // A recycled holder may still be spinning from an earlier loading card, so the
                // animation is cleared before the view is hidden.
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
                tvSize.setVisibility(View.VISIBLE);
                tvSize.setText(cardModel.desc);
            }
        }
    }
}
