/*
 * Generic callback for an item click, with its position, data and RecyclerView holder.
 */
package com.talrobex.privacy.work.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener<G> {
    void onItemClick(int position, G data, RecyclerView.ViewHolder holder);
}
