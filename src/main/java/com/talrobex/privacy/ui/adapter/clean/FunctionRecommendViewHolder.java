/*
 * Binds a function-recommendation row of the clean-result list: an icon, title, description and
 * action text taken from the wrapper's FunctionRecommendItemModel. A click anywhere on the row
 * goes to the ResultClickListener that BaseCleanResultAdapter sets before binding, along with the
 * wrapper and position.
 */
package com.talrobex.privacy.ui.adapter.clean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.clean.CleanResultWrapper;
import com.talrobex.privacy.work.model.clean.FunctionRecommendItemModel;

public class FunctionRecommendViewHolder extends BaseCleanResultAdapter.BaseCleanResultItemViewHolder<FunctionRecommendItemModel> {


    ImageView mIvAppIcon;
    TextView mTvTitle;
    TextView mTvDesc;
    TextView mTvAction;

    public FunctionRecommendViewHolder(View itemView, int resultType) {
        super(itemView, resultType);
        mIvAppIcon = itemView.findViewById(R.id.iv_app_icon);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvDesc = itemView.findViewById(R.id.tv_desc);
        mTvAction = itemView.findViewById(R.id.tv_action);
    }


    @Override
    public void onBindData(final CleanResultWrapper<FunctionRecommendItemModel> wrapper, final int position) {
        // A null wrapper or item leaves the row's previous content as it was.
        if (wrapper == null) return;
        FunctionRecommendItemModel model = wrapper.item;
        if (model == null) return;

        // The icon is set as the view's background, not as its image source.
        mIvAppIcon.setBackgroundResource(model.iconRes);
        mTvTitle.setText(model.title);
        mTvDesc.setText(model.desc);
        mTvAction.setText(model.buttonText);
        // The listener field is read at click time, so a listener set after this bind is still
        // used.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResultViewClick(v, wrapper, position);
                }
            }
        });
    }
}
