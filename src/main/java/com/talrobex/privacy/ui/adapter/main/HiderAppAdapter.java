/*
 * Drives the grid of hidden apps. updateData replaces the list, and onBindViewHolder fills each
 * tile and wires its tap, long-press and delete actions to an OnAppItemClickListener. A
 * placeholder item becomes an add-app tile. A long press sets a shared flag, shows the delete
 * badge on that holder and opens a GuideView. While the flag is set, taps and further long presses
 * are ignored until showDeleteView(false), hideGuideView or updateData clears it. getItemHolder
 * finds the on-screen holder for a position so the hide animation can be started or stopped from
 * outside.
 */
package com.talrobex.privacy.ui.adapter.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrozo.virtual.os.VEnvironment;
import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.widget.GuideView;

import core.data.model.app.bean.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *   隐藏应用主界面的适配器
 */
public class HiderAppAdapter extends RecyclerView.Adapter<HiderAppViewHolder> {

    /**
     * Filled by copying in updateData and never replaced, so the adapter keeps its own contents.
     */
    private List<AppItem> mAppItemModels = new ArrayList<>();
    private Context mContext;
    /**
     * True while a tile's delete badge and guide are up; it blocks taps and long presses on every
     * tile.
     */
    private boolean mIsAnyItemLongPressed;
    private RecyclerView mRecyclerView;
    private GuideView mGuideView;
    /**
     * Last long-pressed holder; showDeleteView changes only this one.
     */
    private HiderAppViewHolder mCurrentHolder;

    private OnAppItemClickListener mOnAppItemClickListener;

    public HiderAppAdapter(Context context, RecyclerView recyclerView) {
        //初始化
        mRecyclerView = recyclerView;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mAppItemModels.size();
    }

    /**
     * 获取ViewHolder
     */
    public HiderAppViewHolder getItemHolder(int position) {
        // Valid positions run from 0 to getItemCount()-1; with 3 items, either 3 or -1 gives null.
        if (position < 0 || position > (getItemCount() - 1)) {
            return null;
        }

        if (mRecyclerView == null) {
            return null;
        }

        // Gives null when no laid-out row holds that position, so off-screen rows yield no holder.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == null) {
            // With no attached holder at this position, a pooled holder of view type 0 is taken
            // and put straight back, so the pool keeps it; it is not returned, since it belongs
            // to no row. Errors from putting it back are only logged.
            RecyclerView.ViewHolder pooledHolder = mRecyclerView.getRecycledViewPool().getRecycledView(0);
            if (pooledHolder != null) {
                try {
                    mRecyclerView.getRecycledViewPool().putRecycledView(pooledHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (viewHolder instanceof HiderAppViewHolder) {
            return (HiderAppViewHolder) viewHolder;
        } else {
            return null;
        }
    }

    /**
     * Reports the long-press flag, which is set in the same handler that shows the guide.
     */
    public boolean isGuideViewVisible() {
        return mIsAnyItemLongPressed;
    }

    public void setOnAppItemClickListener(OnAppItemClickListener listener) {
        mOnAppItemClickListener = listener;
    }

    /**
     * 开始隐藏安装动画
     */
    public void startItemAnimation(int position) {
        HiderAppViewHolder holder = getItemHolder(position);
        if (holder != null) {
            holder.startCloneAnim();
        }
    }

    /**
     * 停止动画
     */
    public void stopItemAnimation(int position) {
        HiderAppViewHolder holder = getItemHolder(position);
        if (holder != null) {
            holder.stopCloneAnim();
        }
    }

    /**
     * 更新已经隐藏的应用列表
     */
    public void updateData(List<AppItem> data) {
        // Copies the items, so later changes to the caller's list do not reach the adapter. A null
        // list would throw in addAll.
        mAppItemModels.clear();
        mAppItemModels.addAll(data);
        // Leaves long-press mode, since the rebind below hides every holder's delete badge.
        mIsAnyItemLongPressed = false;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final HiderAppViewHolder holder, final int position) {
        // Guards against a position past the list; a null entry also leaves the holder as it was.
        if (position >= mAppItemModels.size()) {
            return;
        }
        final AppItem item = mAppItemModels.get(position);
        if (item == null) {
            return;
        }
        // Holders are reused, so a badge left from an earlier long press is hidden on every bind.
        holder.isLongClick = false;
        holder.delete.setVisibility(View.GONE);
        holder.appHideStatusLayout.setVisibility(item.placeholder ? View.GONE : View.VISIBLE);
        //设置图片
        if (item.placeholder) {
            holder.icon.setImageResource(R.drawable.ic_add_app);
            holder.tvTitle.setText(mContext.getString(R.string.dialog_install));
        } else {
            if (item.getIcon() != null) {
                holder.icon.setImageDrawable(item.getIcon());
            } else {
                // Without an in-memory icon, Glide loads the package icon file for item.path and
                // shows a default folder image if that fails.
                Glide.with(mContext)
                        .load(VEnvironment.getPackageIconFile(item.path).getPath())
                        .error(R.drawable.ic_image_folder_default)
                        .into(holder.icon);
            }
            holder.tvTitle.setText(item.getLabel());
            holder.appHideStatus.setImageResource(item.isDualApp() ? R.drawable.ic_app_dual : R.drawable.ic_app_hide);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnAppItemClickListener != null) {
                    mOnAppItemClickListener.onAppDeleteClick(position, item);
                }
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while any tile is in long-press mode.
                if (mOnAppItemClickListener != null && !mIsAnyItemLongPressed) {
                    // Placeholder tiles ask for the add-app flow; other tiles pass the item at the
                    // bound position.
                    if (item.placeholder) {
                        mOnAppItemClickListener.onAddAppClick();
                    } else {
                        mOnAppItemClickListener.onAppClick(position, mAppItemModels.get(position));
                    }
                }
            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the event unconsumed, so placeholders and a second long
                // press do nothing.
                if (item.placeholder || mIsAnyItemLongPressed) {
                    return false;
                } else {
                    if (mOnAppItemClickListener != null) {
                        mOnAppItemClickListener.onAppLongClick(holder, item);
                    }
                    // Remembered so that showDeleteView and hideGuideView can later reach this
                    // holder's badge.
                    mCurrentHolder = holder;
                    //显示卸载图片以及引导
                    showDeleteView(true);
                    mGuideView = GuideView.Builder.create(mContext, item)
                            .setTarget(holder.itemView)
                            .setOnClickListener(new GuideView.GuideClickListener() {
                                @Override
                                public void onGuideClick(boolean isLongClick) {
                                    // A tap on the guide hides it and notifies the listener.
                                    // Clearing the delete state is left to hideGuideView or
                                    // updateData.
                                    mGuideView.hide();
                                    if (mOnAppItemClickListener != null) {
                                        mOnAppItemClickListener.onGuideDismissed();
                                    }
                                }
                            })
                            .setBgColor(ContextCompat.getColor(mContext, R.color.shadow))
                            .build();
                    mGuideView.show();
                    // True consumes the long press, so no ordinary click follows it.
                    return true;
                }
            }
        });
    }

    public void showDeleteView(boolean isShow) {
        // The flag changes even when no holder has been long-pressed yet; only the badge update
        // needs mCurrentHolder.
        mIsAnyItemLongPressed = isShow;
        if (mCurrentHolder != null) {
            mCurrentHolder.delete.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mCurrentHolder.isLongClick = isShow;
        }
    }

    public void hideGuideView() {
        // Resets long-press mode first, then hides the guide if one was ever built.
        showDeleteView(false);
        if (mGuideView != null) {
            mGuideView.hide();
        }
    }

    @Override
    public HiderAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_hider_app_item, parent, false);
        return new HiderAppViewHolder(view);
    }

    /**
     * Callbacks from the tiles. onGuideDismissed fires from the guide's own click handler, not
     * from hideGuideView.
     */
    public interface OnAppItemClickListener {
        void onAppClick(int position, AppItem item);
        void onAddAppClick();
        void onAppDeleteClick(int position, AppItem item);
        void onAppLongClick(HiderAppViewHolder holder, AppItem item);
        void onGuideDismissed();
    }
}
