package com.talrobex.privacy.ui.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space, in pixels, below the last row, so a button floating over the end of the
 * list does not cover it.
 */
public class SimpleMarginItemDecoration extends RecyclerView.ItemDecoration {
    private final int mBottomMargin;

    public SimpleMarginItemDecoration(int bottomMargin) {
        mBottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = mBottomMargin;
        }
    }
}
