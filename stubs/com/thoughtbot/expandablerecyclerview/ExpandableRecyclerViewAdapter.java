// Replacement for thoughtbot ExpandableRecyclerView on androidx RecyclerView: shows each group
// as a row followed, while the group is expanded, by one row per child item. Groups start
// collapsed; onSaveInstanceState/onRestoreInstanceState keep which groups are expanded.
// onGroupExpanded/onGroupCollapsed get the flat position of the first child row and
// the number of children.
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    private final Set<ExpandableGroup> expanded = Collections.newSetFromMap(new IdentityHashMap<>());

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
    }

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    /** {group index, child index or -1 for the group row} of a flat position. */
    private int[] unflatten(int flatPos) {
        int pos = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (pos == 0) {
                return new int[]{i, -1};
            }
            pos--;
            int children = rowsUnder(groups.get(i));
            if (pos < children) {
                return new int[]{i, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPos);
    }

    private int rowsUnder(ExpandableGroup group) {
        return expanded.contains(group) ? group.getItemCount() : 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : groups) {
            count += 1 + rowsUnder(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] index = unflatten(position);
        ExpandableGroup group = groups.get(index[0]);
        if (index[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, index[1]);
        }
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        toggleGroup(flatPos);
        return isGroupExpanded(flatPos);
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded.contains(group);
    }

    public boolean isGroupExpanded(int flatPos) {
        return isGroupExpanded(groups.get(unflatten(flatPos)[0]));
    }

    /** Expands or collapses the group of the row at flatPos; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        int[] index = unflatten(flatPos);
        ExpandableGroup group = groups.get(index[0]);
        int headerPos = flatPos - (index[1] + 1);
        if (expanded.remove(group)) {
            onGroupCollapsed(headerPos + 1, group.getItemCount());
            return false;
        }
        expanded.add(group);
        onGroupExpanded(headerPos + 1, group.getItemCount());
        return true;
    }

    private static final String EXPANDED_KEY = "expandable_recyclerview_adapter_expand_state_map";

    public void onSaveInstanceState(Bundle outState) {
        boolean[] state = new boolean[groups.size()];
        for (int i = 0; i < state.length; i++) {
            state[i] = expanded.contains(groups.get(i));
        }
        outState.putBooleanArray(EXPANDED_KEY, state);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean[] state = savedInstanceState == null ? null : savedInstanceState.getBooleanArray(EXPANDED_KEY);
        if (state == null) {
            return;
        }
        expanded.clear();
        for (int i = 0; i < state.length && i < groups.size(); i++) {
            if (state[i]) {
                expanded.add(groups.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void onGroupExpanded(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
        }
    }

    public void onGroupCollapsed(int positionStart, int itemCount) {
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    }
}
