/*
 * Plain dialog showing a title over a list of radio-button options, where tapping an option
 * reports it to a listener and then dismisses the dialog. Builder collects settings in
 * AlertParams; create constructs the dialog, applies the cancel flag to both the back key and
 * outside touches, then lets AlertParams push the remaining values into it. The list is backed by
 * ChoiceAdapter, which keeps its own copy of the options and is created on the first setItems
 * call.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.work.model.LabeledOption;

import java.util.ArrayList;
import java.util.List;

public class CommonChoiceDialog extends Dialog {

    private TextView titleView;
    private ListView listView;
    private ChoiceAdapter adapter;

    public CommonChoiceDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_common_choice);
        titleView = findViewById(R.id.tv_title);
        listView = findViewById(R.id.listview);
    }

    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Has no effect before setItems has created the adapter, so the first list must go through
     * setItems.
     */
    public void updateItems(List<LabeledOption> items) {
        if (adapter != null) {
            adapter.replaceItems(items);
        }
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Each tap passes the tapped row's option to the listener and then dismisses, in that order;
     * the listener must not be null.
     */
    public void setOnChoiceClickListener(final ChoiceClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onChoiceClick(view, adapter.getItem(position));
                dismiss();
            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the list; later calls swap the
     * contents of that same adapter.
     */
    public void setItems(List<LabeledOption> items) {
        if (adapter == null) {
            adapter = new ChoiceAdapter(items, getContext());
            listView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
        }
    }

    /**
     * Holds Builder settings; apply skips fields left null or 0, so the dialog keeps the values
     * from its layout for those.
     */
    public static class AlertParams {
        public String title;
        @ColorInt
        public int titleColor;
        public int titleTextSize;
        public List<LabeledOption> items;
        public boolean cancelable = true;
        public Context context;
        public ChoiceClickListener clickListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnCancelListener cancelListener;

        public AlertParams(Context context) {
            this.context = context;
        }

        public void apply(CommonChoiceDialog dialog) {
            if (title != null) {
                dialog.setDialogTitle(title);
            }
            if (isSet(titleTextSize)) {
                dialog.setTitleTextSize(titleTextSize);
            }
            if (isSet(titleColor)) {
                dialog.setTitleColor(titleColor);
            }
            if (items != null) {
                dialog.setItems(items);
            }
            if (clickListener != null) {
                dialog.setOnChoiceClickListener(clickListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }

        /**
         * Zero counts as unset, so a title colour of 0 (fully transparent) or a text size of 0
         * cannot be applied.
         */
        private boolean isSet(int value) {
            return value != 0;
        }

    }

    /**
     * Copies the given list into its own ArrayList, so later changes to the caller's list show
     * only after replaceItems; the list passed in must not be null.
     */
    public static class ChoiceAdapter extends BaseAdapter {

        private List<LabeledOption> items = new ArrayList<>();
        private Context context;

        public ChoiceAdapter(List<LabeledOption> items, Context context) {
            this.items.addAll(items);
            this.context = context;
        }

        /**
         * Clears and refills the copy, then notifies the list view so the visible rows are bound
         * again.
         */
        public void replaceItems(List<LabeledOption> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public LabeledOption getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are only positions, so they change when the items are replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and tagged with a ViewHolder, while recycled rows reuse
            // theirs; bind runs in both cases so a recycled row drops the previous option's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_choice_item, parent, false);
                holder = new ViewHolder();
                holder.radioButton = convertView.findViewById(R.id.radio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bind(getItem(position));
            return convertView;
        }

        public static class ViewHolder {

            public RadioButton radioButton;

            public void bind(LabeledOption item) {
                // A row shows checked when its option's enabled flag is true.
                radioButton.setChecked(item.enabled);
                radioButton.setText(item.label);
            }
        }
    }

    public interface ChoiceClickListener {
        void onChoiceClick(View view, LabeledOption option);
    }

    public static class Builder {
        AlertParams params;

        public Builder(Context context) {
            params = new AlertParams(context);
        }

        public Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            params.titleTextSize = size;
            return this;
        }

        public Builder setTitleColor(@ColorInt int color) {
            params.titleColor = color;
            return this;
        }

        public Builder setItems(List<LabeledOption> items) {
            params.items = items;
            return this;
        }

        public Builder setOnChoiceClickListener(ChoiceClickListener listener) {
            params.clickListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            params.dismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        /**
         * Cancelability is set first, so setCancelable(false) on the builder also blocks closing
         * by a tap outside.
         */
        public CommonChoiceDialog create() {
            CommonChoiceDialog dialog = new CommonChoiceDialog(params.context);
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.cancelable);
            params.apply(dialog);
            return dialog;
        }

        /**
         * Builds and shows in one call, returning the dialog so the caller can dismiss it or
         * update its items.
         */
        public CommonChoiceDialog show() {
            CommonChoiceDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
