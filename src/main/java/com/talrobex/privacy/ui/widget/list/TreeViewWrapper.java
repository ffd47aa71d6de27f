package com.talrobex.privacy.ui.widget.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree shown as a flat list: the adapter lists the nodes whose ancestors are all expanded.
 * Roots have level 1, their children level 2. The adapter's roots are the nodes it is given.
 */
public class TreeViewWrapper {

    public interface TreeListener {
        void onTreeElementClick(View view, TreeNode node, int index);
    }

    public static class TreeNode {
        private final Object mValue;
        private final TreeNode mParent;
        private final List<TreeNode> mChildren = new ArrayList<>();
        private boolean mExpanded = true;

        public TreeNode(Object value, TreeNode parent) {
            mValue = value;
            mParent = parent;
            if (parent != null) {
                parent.mChildren.add(this);
            }
        }

        public Object getValue() {
            return mValue;
        }

        public Object getData() {
            return mValue;
        }

        public TreeNode getParent() {
            return mParent;
        }

        public TreeNode getChild(int index) {
            return mChildren.get(index);
        }

        public int getChildCount() {
            return mChildren.size();
        }

        public int getLevel() {
            return mParent == null ? 1 : mParent.getLevel() + 1;
        }

        public boolean isGroup() {
            return !mChildren.isEmpty();
        }

        public boolean isExpanded() {
            return mExpanded;
        }
    }

    public abstract static class TreeViewAdapter extends BaseAdapter {
        private final List<TreeNode> mRoots = new ArrayList<>();
        private final List<TreeNode> mVisible = new ArrayList<>();

        protected List<TreeNode> getRoots() {
            return mRoots;
        }

        public void onDataSetChanged() {
            mVisible.clear();
            for (TreeNode root : mRoots) {
                addVisible(root);
            }
            notifyDataSetChanged();
        }

        private void addVisible(TreeNode node) {
            mVisible.add(node);
            if (node.isExpanded()) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    addVisible(node.getChild(i));
                }
            }
        }

        /** whether the next row starts another root, or there is none */
        public boolean isLastInGroup(int position) {
            return position + 1 >= mVisible.size() || mVisible.get(position + 1).getLevel() == 1;
        }

        public abstract int getItemViewType(TreeNode node);

        public abstract View getView(int position, View convertView, ViewGroup parent, TreeNode node);

        @Override
        public int getItemViewType(int position) {
            return getItemViewType(mVisible.get(position));
        }

        @Override
        public int getCount() {
            return mVisible.size();
        }

        @Override
        public TreeNode getItem(int position) {
            return mVisible.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent, mVisible.get(position));
        }
    }
}
