/*
 * Callback for CleanResultWrapper results: either a view click with an int action, or an item
 * click carrying a URL string.
 */
package com.talrobex.privacy.work.listener;

import android.view.View;

import com.talrobex.privacy.work.model.clean.CleanResultWrapper;

public interface ResultClickListener {
    void onResultViewClick(View view, CleanResultWrapper data, int action);

    void onResultItemClick(CleanResultWrapper data, String url);
}
