/*
 * Backs one page of the mail-app grid. The constructor copies a slice of at most MAX_PAGE_NUM
 * entries from the full list, starting at page times MAX_PAGE_NUM. getView then binds each entry's
 * label and icon into a recycled row view. FeedbackPagerAdapter builds one instance per page, so
 * the pages together cover the full list without overlap.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrobex.privacy.util.DeviceUtils;
import com.talrobex.privacy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表界面适配器
 */
public class AppPageAdapter extends BaseAdapter {
    private List<MailAppInfo> items = new ArrayList<MailAppInfo>();
    private LayoutInflater inflater;

    public AppPageAdapter(List<MailAppInfo> totalList, int page) {
        // For page 2 with MAX_PAGE_NUM 4, fromIndex is 8 and toIndex is 12, so entries 8 to 11 are
        // copied. A page past the end of the list leaves items empty, and getCount then returns 0.
        int fromIndex = page * FeedbackPagerAdapter.MAX_PAGE_NUM;
        int toIndex = fromIndex + FeedbackPagerAdapter.MAX_PAGE_NUM;
        for (int i = fromIndex; i < totalList.size(); i++) {
            if (i < toIndex) {
                items.add(totalList.get(i));
            } else {
                break;
            }
        }

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    class ViewHolder {
        TextView appName;
        ImageView appIcon;
    }

    @Override
    public View getView(final int index, View convertView,
                        final ViewGroup parent) {
        final MailAppInfo info = items.get(index);
        ViewHolder holder;
        // A recycled convertView already carries its ViewHolder as its tag, so findViewById runs
        // only when a fresh row is inflated.
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            convertView = inflater.inflate(R.layout.item_mail_feedback, null);
            holder = new ViewHolder();
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.appName.setText(info.label);
        holder.appIcon.setImageDrawable(info.icon);
        // The else branch resets padding to zero because a recycled row may still carry the
        // 12-pixel padding set for an earlier compact icon.
        if (DeviceUtils.needIconPadding() && info.compactIcon) {
            holder.appIcon.setPadding(12, 12, 12, 12);
        } else {
            holder.appIcon.setPadding(0, 0, 0, 0);
        }
        return convertView;
    }
}
