/*
 * Shows a list of apps (BaseAppInfo), framed by a header row holding a master switch and an empty
 * footer row. The type field picks which NotificationServiceConfigManager setting backs the master
 * switch. Adapter position 0 is the header, the last position is the footer, and the apps sit
 * between them at list index position − 1. The adapter writes no settings itself; header and row
 * clicks go to the ItemCheckListener. App rows show their checkbox and respond to taps only while
 * the selected setting is on.
 */
package com.talrobex.privacy.ui.adapter.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.log.Logger;
import com.talrobex.privacy.R;
import com.talrobex.privacy.work.listener.ItemCheckListener;
import com.talrobex.privacy.work.manager.NotificationServiceConfigManager;
import com.talrobex.privacy.work.model.BaseAppInfo;

import java.util.List;

public class NotificationSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * With one header and one footer, data rows are offset by one position and the total is the
     * list size plus two.
     */
    private static final int HEADER_COUNT = 1;
    private static final int FOOTER_COUNT = 1;
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_HEADER = 2;
    private static final int ITEM_TYPE_FOOTER = 3;
    private static final int ITEM_TYPE_ITEM = 1;

    /**
     * TYPE_SYSTEM_APP selects the system-app setting in getHeaderChecked; any other value, such as
     * TYPE_VAPP, selects the hide-app setting.
     */
    public static final int TYPE_SYSTEM_APP = 1;
    public static final int TYPE_VAPP = 0;

    private Context context;
    private List<? extends BaseAppInfo> list;
    private ItemCheckListener listener;
    private int type;

    public NotificationSettingAdapter(int type, Context context,
                                      List<? extends BaseAppInfo> list,
                                      ItemCheckListener itemCheckListener) {
        this.type = type;
        this.context = context;
        this.list = list;
        this.listener = itemCheckListener;
    }

    @Override
    public int getItemCount() {
        // Example: three apps give 5 positions — 0 header, 1–3 apps, 4 footer. A null list still
        // yields the header and footer.
        return list == null ? HEADER_COUNT + FOOTER_COUNT : list.size() + HEADER_COUNT + FOOTER_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, and with at least two rows the header and footer never share
        // a position.
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return ITEM_TYPE_FOOTER;
        } else {
            return ITEM_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof ViewHolder) {
            NotificationSettingAdapter.ViewHolder itemHolder = (NotificationSettingAdapter.ViewHolder) holder;
            // Clears any checked-change listener so that setChecked during binding does not
            // trigger one.
            itemHolder.checkbox.setOnCheckedChangeListener(null);
            // Converts the adapter position to a list index (position 1 → index 0), but passes the
            // adapter position itself on to the listener.
            itemHolder.onBindData(list.get(position - 1), position, type, listener);

        }

        else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder header = (HeaderViewHolder) holder;
            header.checkbox.setOnCheckedChangeListener(null);

            // A tap on the container flips the header's visible state only when turning the switch
            // on. For off, the checkbox is left alone and the listener decides. Nothing happens
            // when there is no listener.
            header.checkboxContainer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean toCheck = !header.checkbox.isChecked();
                            if (listener != null) {
                                if (toCheck) {
                                    header.checkbox.setChecked(toCheck);
                                }
                                listener.onHeaderCheckChanged(toCheck, type);
                            }
                        }
                    });
            // Each bind resets the header checkbox from the stored setting rather than from
            // earlier view state.
            header.updateCheckState(type);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_nc_setting_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.notification_footer_margin, parent, false);
            return new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_notification_setting, parent, false);
            return new ViewHolder(view);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public CheckBox checkbox;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.item_image);
            tvAppName = itemView.findViewById(R.id.tv_name);
            checkbox = itemView.findViewById(R.id.checkbox);
        }

        /**
         * A null info leaves icon, name and checkbox as previously bound but still applies the
         * enabled or disabled styling. While the type's setting is off, the name gets the second
         * colour and the checkbox is GONE.
         */
        public void onBindData(final BaseAppInfo info,
                               final int position, final int type,
                               final ItemCheckListener listener) {
            if (info != null) {
                Logger.e("onBindData info " + info);
                ivAppIcon.setImageDrawable(info.icon);
                tvAppName.setText(info.appName);
                checkbox.setChecked(info.isPrivate);
            }
            if (getHeaderChecked(type)) {
                tvAppName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_333333));
                checkbox.setVisibility(View.VISIBLE);
            } else {
                tvAppName.setTextColor(AppContext.getContext().getResources().getColor(R.color.color_666666));
                checkbox.setVisibility(View.GONE);
            }
            // Ignored while the setting is off. Otherwise it flips the checkbox and reports the
            // new state with the info and adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getHeaderChecked(type)) {
                        boolean toCheck = !checkbox.isChecked();
                        checkbox.setChecked(toCheck);
                        if (listener != null) {
                            listener.onCheckedChanged(type, info, position, checkbox.isChecked());
                        }
                    }
                }
            });
        }
    }


    /**
     * Holds the master switch whose state mirrors getHeaderChecked(type).
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout containerLayout;
        public RelativeLayout checkboxContainer;
        public CheckBox checkbox;
        public TextView statusText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.rl_container2);
            checkboxContainer = itemView.findViewById(R.id.rl_container_checkbox);
            checkbox = itemView.findViewById(R.id.checkbox2);
            statusText = itemView.findViewById(R.id.tv_switch_status);
        }

        public void updateCheckState(int type) {
            checkbox.setChecked(getHeaderChecked(type));
        }
    }

    /**
     * Carries no data; onBindViewHolder skips it because it is neither an item nor a header
     * holder.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {


        public FooterViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Static so the static holders can call it. Type 1 reads the system-app setting and every
     * other type reads the hide-app setting.
     */
    private static boolean getHeaderChecked(int type) {
        if (type == TYPE_SYSTEM_APP) {
            return NotificationServiceConfigManager.isSystemAppPrivateMsgEnabledManually();
        } else {
            return NotificationServiceConfigManager.isHideAppPrivateMsgEnabledManually();
        }
    }
}
