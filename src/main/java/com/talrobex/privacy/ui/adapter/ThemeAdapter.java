/*
 * Shows a grid or list of theme previews, each with a picture, a selection mark and a label that
 * appears when the theme's package is not installed. The adapter copies the given ThemeInfo list
 * once. Each ViewHolder remembers the last bound packageName in its root layout's tag, so a rebind
 * of the same theme only refreshes the selection mark, while a new theme reloads the picture
 * through Glide and rechecks the install state. Clicks go to the ThemeContract.View passed to the
 * constructor, together with the position and ThemeInfo captured at bind time.
 */
package com.talrobex.privacy.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.contract.ThemeContract;
import com.talrobex.privacy.work.model.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {
    /**
     * Filled once by the constructor and not replaced afterwards, so it holds the themes as they
     * were when the adapter was created.
     */
    private List<ThemeInfo> mDatas = new ArrayList<>();
    private ThemeContract.View mListener;

    /**
     * Element references are copied into the adapter's own list, so later adds or removes on the
     * caller's list are not seen; a null list leaves the adapter empty.
     */
    public ThemeAdapter(List<ThemeInfo> datas, ThemeContract.View listener) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent,
            false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThemeAdapter.ViewHolder holder, final int position) {
        // The position is passed along so the click callback can report it.
        holder.bindData(position, mDatas.get(position));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    /**
     * Inner (non-static) so the click handler can reach the adapter's mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThemeImg;
        private ImageView ivThemeMark;
        private FrameLayout mRootLayout;
        private TextView mTvAd;

        public ViewHolder(View itemView) {
            super(itemView);
            ivThemeImg = (ImageView) itemView.findViewById(R.id.thumbnail);
            ivThemeMark = (ImageView) itemView.findViewById(R.id.image_gallery_item_state);
            mRootLayout = (FrameLayout) itemView.findViewById(R.id.image_gallery_root);
            mTvAd = itemView.findViewById(R.id.tv_ad);
        }

        /**
         * The root layout's tag holds the packageName last bound to this holder. The image and the
         * ad label are reloaded only when that name changes.
         */
        public void bindData(final int position, final ThemeInfo info) {
            Object tag = mRootLayout.getTag();
            if (tag != null && tag.equals(info.packageName)) {
                // Same theme as last time, e.g. only its selected flag changed: the picture is
                // left alone and just the mark is shown or hidden.
                ivThemeMark.setVisibility(info.selected ? View.VISIBLE : View.GONE);
            } else {
                // The tag is set before any load starts so the resource-id target below can
                // compare against the new name when its result arrives.
                mRootLayout.setTag(info.packageName);
                // A non-empty imageUrl wins over imageResId; if neither is set, ivThemeImg keeps
                // whatever drawable it last showed.
                if (!TextUtils.isEmpty(info.imageUrl)) {
                    // Loading into the ImageView lets Glide tie the request to that view. The mark
                    // is updated in both callbacks so it appears together with the picture or the
                    // error placeholder, and returning false leaves Glide to set the drawable
                    // itself.
                    Glide.with(ivThemeImg.getContext())
                            .load(info.imageUrl)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    ivThemeMark.setVisibility(info.selected ? View.VISIBLE : View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    ivThemeMark.setVisibility(info.selected ? View.VISIBLE : View.GONE);
                                    return false;
                                }
                            })
                            .error(R.drawable.img_theme_placeholder)
                            .into(ivThemeImg);
                } else if (info.imageResId != 0) {
                    // Loads into a SimpleTarget, which is not tied to ivThemeImg, so the drawable
                    // has to be set by hand and a late result must be checked against the tag.
                    Glide.with(ivThemeImg.getContext())
                            .load(info.imageResId)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
                                    // Skip the result if the holder has since been bound to another theme.
                                    if (mRootLayout.getTag() != info.packageName) {
                                        return;
                                    }
                                    ivThemeMark.setVisibility(info.selected ? View.VISIBLE : View.GONE);
                                    ivThemeImg.setImageDrawable(drawable);
                                }
                            });
                }

                // Reset first because the holder is recycled. The label then shows only when
                // AppUtils.isAppInstalled reports packageName as not installed.
                mTvAd.setVisibility(View.GONE);
                // isAppInstalled is called on every new theme bind.
                if (!AppUtils.isAppInstalled(info.packageName)){
                    mTvAd.setVisibility(View.VISIBLE);
                }
            }


            // Set on every bind, in both branches, so the captured position and info always belong
            // to the latest data for this holder.
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A null listener just drops the click.
                    if (mListener != null) {
                        mListener.onThemeClick(position, info);
                    }
                }
            });
        }
    }
}
