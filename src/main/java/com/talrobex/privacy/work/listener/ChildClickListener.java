/*
 * Callback for a click on a child view, with its holder and its group and child positions.
 */
package com.talrobex.privacy.work.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ChildClickListener {
    void onChildClick(View view, RecyclerView.ViewHolder holder, int groupPosition, int childPosition);
}
