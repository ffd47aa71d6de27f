package com.talrobex.privacy.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space, in pixels, below every row of a list.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SimpleItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}
