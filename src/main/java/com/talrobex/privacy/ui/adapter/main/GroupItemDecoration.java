package com.talrobex.privacy.ui.adapter.main;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.util.DensityUtils;

/**
 * 分组列表的分隔：组头部上方的组间隔、子行之间的分隔线、列表末尾的间隔
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final GroupRecyclerAdapter<?, ?, ?> adapter;
    private Drawable groupDivider;
    private Drawable childDivider;
    private Drawable footerDivider;
    private int leftMargin;
    private int rightMargin;

    public GroupItemDecoration(GroupRecyclerAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setGroupDivider(Drawable drawable) {
        groupDivider = drawable;
    }

    public void setChildDivider(Drawable drawable) {
        childDivider = drawable;
    }

    public void setFooterDivider(Drawable drawable) {
        footerDivider = drawable;
    }

    /**
     * 子行分隔线左右缩进，单位dp
     */
    public void setLeftAndRightMargin(float left, float right) {
        leftMargin = DensityUtils.dpToPx(left);
        rightMargin = DensityUtils.dpToPx(right);
    }

    private Drawable dividerAbove(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        int[] pos = adapter.getPositionInGroup(position);
        if (pos[1] == -1) {
            return pos[0] == 0 ? null : groupDivider;
        }
        return pos[1] == 0 ? null : childDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        Drawable above = dividerAbove(position);
        outRect.top = above == null ? 0 : above.getIntrinsicHeight();
        if (footerDivider != null && position != RecyclerView.NO_POSITION && position == adapter.getItemCount() - 1) {
            outRect.bottom = footerDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            Drawable above = dividerAbove(position);
            if (above != null) {
                int inset = above == childDivider ? 1 : 0;
                above.setBounds(parent.getPaddingLeft() + leftMargin * inset, child.getTop() - above.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight() - rightMargin * inset, child.getTop());
                above.draw(canvas);
            }
            if (footerDivider != null && position == adapter.getItemCount() - 1) {
                footerDivider.setBounds(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + footerDivider.getIntrinsicHeight());
                footerDivider.draw(canvas);
            }
        }
    }
}
