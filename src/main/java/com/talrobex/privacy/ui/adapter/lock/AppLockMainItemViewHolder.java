/*
 * Child row holder for the app lock list. update fills in the name and icon, sets the checkbox and
 * name colour from order == 1, and sends a lock_on or lock_off statistic with the package name.
 * updateApplockState refreshes only the checkbox and colour after the rate dialog helper is
 * called.
 */
package com.talrobex.privacy.ui.adapter.lock;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.util.RateUsHelper;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.model.AppLockAppInfo;

public class AppLockMainItemViewHolder extends RecyclerView.ViewHolder {

    private final ImageView appIcon;

    private final TextView appName;

    public final CheckBox  checkbox;

    /**
     * Mirrors order == 1 from the most recent update or updateApplockState call.
     */
    private boolean checked = false;

    public AppLockMainItemViewHolder(View itemView) {
        super(itemView);
        appIcon = itemView.findViewById(R.id.iv_icon);
        appName = itemView.findViewById(R.id.tv_name);
        checkbox = itemView.findViewById(R.id.checkbox);
    }

    public void update(AppLockAppInfo data) {
        appName.setText(data.appName);
        appIcon.setImageDrawable(data.icon);
        if (data.order == 1) checked = true;
        else checked = false;
        checkbox.setChecked(checked);
        // Right gravity is set only when the language is "ar" and is never set back here, so a
        // reused holder keeps it.
        if (AppConstants.language.equalsIgnoreCase("ar")) {
            appName.setGravity(Gravity.RIGHT);
        }
        // summary[0] carries the lock state and summary[1] the package name. The statistic is sent
        // on every update call, which onBindChildViewHolder makes for each bound row.
        String summary[] = new String[2];
        summary[1] = data.packageName;
        if (checked) {
            summary[0] = "lock_on";
            appName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_666666));
            StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock", "lock_list_app_switch", summary, false);
        } else {
            summary[0] = "lock_off";
            appName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_999999));
            StatisticsReporter.getInstance().sendStatisticWithExpands("app_lock", "lock_list_app_switch", summary, false);
        }
    }

    /**
     * Unlike update, this leaves the name and icon alone and sends no statistic. It calls
     * RateUsHelper.showRateDialog with 7 before reading the lock state.
     */
    public void updateApplockState(AppLockAppInfo appLockAppInfo) {
        RateUsHelper.showRateDialog(appIcon.getContext(), 7, null);
        if (appLockAppInfo.order == 1) checked = true;
        else checked = false;
        if (checked) {
            appName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_666666));
        } else {
            appName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_999999));
        }
        checkbox.setChecked(checked);

    }
}
