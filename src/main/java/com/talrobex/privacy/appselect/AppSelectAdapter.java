/*
 * Grid adapter for choosing apps. Each cell shows an icon, a label and a checkbox, or a marker
 * when the app cannot be used. A tap on a usable cell toggles the AppItem's checked field and
 * updates selectedCount. Each tap is also reported to StatisticsReporter, and the listener
 * receives the new state and the list size. clickDisabled turns off all taps without changing how
 * cells look.
 */
package com.talrobex.privacy.appselect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import core.data.model.app.bean.AppItem;

import java.util.List;

public class AppSelectAdapter extends BaseAdapter {

    /**
     * Counts only taps made through this adapter; it starts at 0 even when items arrive already
     * checked.
     */
    public int selectedCount = 0;
    List<AppItem> apps;

    OnItemCheckListener onCheckListener;
    public boolean clickDisabled;

    public AppSelectAdapter(Context context, List<AppItem> apps) {
        this.apps = apps;
        this.context = context;
    }

    private final Context context;


    public void setListener(OnItemCheckListener listener) {
        onCheckListener = listener;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root layout's parameters come from the grid rather
            // than from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_select_app, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebinding a reused view replaces its click listener, so each tap acts on the item now at
        // that position.
        holder.bind(apps.get(position));
        return convertView;
    }

    public void setApps(List<AppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * totalCheckSize receives the number of items in the list, not the number selected.
     */
    public interface OnItemCheckListener {
        /**
         * checked 选中状态
         * totalCheckSize 列表条目总数
         */
        void onCheckChanged(boolean checked, int totalCheckSize);
    }

    class ViewHolder {
        public View root;
        public ImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;
        public ImageView invalidIcon;

        private void updateVisibility(boolean appEnabled) {
            checkBox.setVisibility(appEnabled ? View.VISIBLE : View.GONE);
            invalidIcon.setVisibility(appEnabled ? View.GONE : View.VISIBLE);
        }

        private ViewHolder(View root) {
            this.root = root;
            nameView = root.findViewById(R.id.tv_app_name);
            iconView = root.findViewById(R.id.img_app_icon);
            checkBox = root.findViewById(R.id.ck_select_app);
            invalidIcon = root.findViewById(R.id.invalid_app);
        }

        void bind(final AppItem item) {

            // An invalid app is still shown as selectable when the 32-bit plugin is supported;
            // otherwise its checkbox is hidden and the marker shown.
            if (!item.invalid || PrivacySettings.getSupport32bitPlugin()) {
                updateVisibility(true);
            } else {
                updateVisibility(false);
            }

            nameView.setText(item.getLabel());
            checkBox.setChecked(item.checked);
            iconView.setImageDrawable(item.getIcon());
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if( clickDisabled ) {
                        return;
                    }
                    // The first element holds the action (block, check_on or check_off) and the
                    // second the package name.
                    String[] params = new String[2];
                    params[1] = item.getPackageName();

                    // Repeats the visibility test from bind, so a blocked item only shows a toast
                    // and reports "block", and its checked state stays unchanged.
                    if (item.invalid && !PrivacySettings.getSupport32bitPlugin()) {
                        Toast.makeText(context, context.getResources().getString(R.string.app_is_invald), Toast.LENGTH_SHORT).show();
                        params[0] = "block";
                        StatisticsReporter.getInstance().sendStatisticWithExpands("hidden_app",
                                "importapp_select_click", params, false);
                        return;
                    }

                    checkBox.toggle();
                    item.checked = checkBox.isChecked();
                    if (item.checked) {
                        params[0] = "check_on";
                    } else {
                        params[0] = "check_off";
                    }
                    StatisticsReporter.getInstance().sendStatisticWithExpands("hidden_app",
                            "importapp_select_click", params, false);
                    // Clamped at 0 so that unchecking an item that was checked before binding
                    // cannot make the count negative.
                    selectedCount = item.checked ? selectedCount + 1 : selectedCount - 1;
                    selectedCount = Math.max(selectedCount, 0);
                    if (getAdapter().onCheckListener != null) {
                        getAdapter().onCheckListener.onCheckChanged(checkBox.isChecked(), apps.size());
                    }
                }
            });
        }

        final AppSelectAdapter getAdapter() {
            return AppSelectAdapter.this;
        }
    }

}
