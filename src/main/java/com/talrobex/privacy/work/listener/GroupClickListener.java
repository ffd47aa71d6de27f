/*
 * Callback receiving the clicked view and the position of its group.
 */
package com.talrobex.privacy.work.listener;

import android.view.View;

public interface GroupClickListener {
    void onGroupItemClick(View clickView, int groupPosition);
}
