/*
 * Lists installed apps in a ListView with a checkbox each, where order == 1 means checked and
 * locked. Tapping a row toggles the lock through AppManager, saves the change and plays a shake on
 * the checkbox. Row views are reused through the view's tag.
 */
package com.talrobex.privacy.ui.adapter.lock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.manager.AppManager;
import com.talrobex.privacy.work.model.AppLockAppInfo;

import java.util.List;

public class AppLockInitAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list itself, not a copy. Clicks write entries back into it, and getCount
     * reads its size each time.
     */
    private List<AppLockAppInfo> appList;

    public AppLockInitAdapter(List<AppLockAppInfo> data) {
        appList = data;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class AppLockInitViewHolder {
        AppLockAppInfo appInfo;
        int            position;
        ImageView      iconView;
        TextView       nameView;
        CheckBox       checkBox;

        View           itemView;

        void bind(AppLockAppInfo appInfo, int position) {
            this.appInfo = appInfo;
            this.position = position;

            iconView.setImageDrawable(appInfo.icon);
            nameView.setText(appInfo.appName);
            // The checked state and the name colour both come from order == 1 on every bind.
            final boolean isChecked = appInfo.order == 1;
            checkBox.setChecked(isChecked);

            if (isChecked) {
                nameView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_999999));
            } else {
                nameView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_a7b5da));
            }

            // Replaced on every bind, so the click acts on the app and position this recycled row
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch follows the checkbox, not order. Unlocking takes order from
                    // getLockState, while locking sets order to 1 before lockApp. The checkbox is
                    // flipped afterwards, and updateApp then saves the result.
                    if (checkBox.isChecked()) {
                        AppManager.getInstance().unlockApp(appInfo);
                        appInfo.order = AppManager.getInstance().getLockState(appInfo);
                        nameView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_a7b5da));
                    } else {
                        appInfo.order = 1;
                        AppManager.getInstance().lockApp(appInfo);
                        nameView.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_999999));
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                    AppManager.getInstance().updateApp(appInfo);
                    // Locking on the list object only excludes other code that synchronizes on the
                    // same list.
                    synchronized (appList) {
                        appList.set(position, appInfo);
                    }
                    playShakeAnimation(checkBox);
                }
            });

        }

        private AppLockInitViewHolder(View root) {
            itemView = root;
            position = 0;
            iconView = root.findViewById(R.id.iv_icon);
            nameView = root.findViewById(R.id.tv_name);
            checkBox = root.findViewById(R.id.checkbox);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppLockAppInfo appLockAppInfo = appList.get(position);
        AppLockInitAdapter.AppLockInitViewHolder appLockInitViewHolder;
        // Inflates and tags a holder only for a new row. A reused row gets its holder back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.item_app_lock_init, parent, false);
            appLockInitViewHolder = new AppLockInitViewHolder(convertView);
            convertView.setTag(appLockInitViewHolder);
        } else {
            appLockInitViewHolder = (AppLockInitViewHolder) convertView.getTag();
        }
        appLockInitViewHolder.bind(appLockAppInfo, position);
        return convertView;
    }

    private void playShakeAnimation(final View view) {
        final Animation shake = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.shake);
        // setFillAfter keeps the animation's final frame applied to the checkbox after the shake
        // ends.
        shake.setFillAfter(true);
        view.startAnimation(shake);
    }
}
