package com.talrobex.privacy.ui.adapter.main;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.work.listener.ChildClickListener;
import com.talrobex.privacy.work.listener.GroupClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表：每组一个头部行，后面跟着该组的子行
 */
public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    protected List<G> mGroups;
    private GroupClickListener groupClickListener;
    private ChildClickListener childClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        this.mGroups = groups == null ? new ArrayList<G>() : groups;
    }

    protected abstract int getChildCount(G group);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, boolean isLastChild);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    public G getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    public int getGroupCount() {
        return mGroups.size();
    }

    public void updateAdapterData(List<G> list) {
        mGroups = list == null ? new ArrayList<G>() : list;
        notifyDataSetChanged();
    }

    public void setOnGroupClickListener(GroupClickListener listener) {
        groupClickListener = listener;
    }

    public void setOnChildClickListener(ChildClickListener listener) {
        childClickListener = listener;
    }

    /**
     * 平铺位置 -> {组下标, 子下标}，子下标-1表示组头部
     */
    public int[] getPositionInGroup(int position) {
        for (int g = 0; g < mGroups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int count = getChildCount(mGroups.get(g));
            if (position < count) {
                return new int[]{g, position};
            }
            position -= count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : mGroups) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    /**
     * 行数每次由mGroups算出，子类直接修改mGroups后调用此处即可，无缓存需要刷新
     */
    protected void updateItemCount() {
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionInGroup(position)[1] == -1 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent) : onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final int[] pos = getPositionInGroup(position);
        // The row's listener is set before the subclass binds it, so a subclass may set its own.
        if (pos[1] == -1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupClickListener != null) {
                        groupClickListener.onGroupItemClick(v, pos[0]);
                    }
                }
            });
            onBindGroupViewHolder((GVH) holder, pos[0]);
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.onChildClick(v, holder, pos[0], pos[1]);
                    }
                }
            });
            onBindChildViewHolder((CVH) holder, pos[0], pos[1], pos[1] == getChildCount(mGroups.get(pos[0])) - 1);
        }
    }
}
