/*
 * Shows memo items in a RecyclerView and lets the user select them while NoteListActivity is in
 * edit mode. The adapter holds the list and answers selection queries from each item's isChecked
 * flag. The view holder binds one item and wires its clicks. In normal mode a row tap opens
 * NoteEditActivity. A long press turns edit mode on. In edit mode a tap toggles the row's
 * checkbox, which writes isChecked back into the item and then refreshes the activity's select-all
 * checkbox, delete button and title. Usage events go to StatisticsReporter along the way.
 */
package com.talrobex.privacy.ui.adapter.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.ui.activity.note.NoteEditActivity;
import com.talrobex.privacy.ui.activity.note.NoteListActivity;
import com.talrobex.privacy.util.DateFormatUtil;
import com.talrobex.privacy.util.stats.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {
    /**
     * Holds the exact list reference given to the constructor or updateData, so removals made here
     * also change the caller's list.
     */
    private List<MemoItem> mData = new ArrayList<>();

    public NoteListAdapter(List<MemoItem> data) {
        mData = data;
    }


    /**
     * Returns the live list rather than a copy, so callers see later removals.
     */
    public List<MemoItem> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 获取已选中的备忘录
     */
    public List<MemoItem> getSelectedNotes() {
        if (getData() == null || getData().isEmpty()) {
            return new ArrayList<>();
        }
        List<MemoItem> selectedNotes = new ArrayList<>();
        for (MemoItem item : getData()) {
            if (item.isChecked) {
                selectedNotes.add(item);
            }
        }
        return selectedNotes;
    }

    /**
     * 判断是否有子项被被选中
     *
     * @return true：有
     */
    public boolean hasChildSelected() {
        if (getData() == null || getData().isEmpty()) {
            return false;
        }
        for (MemoItem item : getData()) {
            if (item.isChecked) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否全部子项被选中
     *
     * @return true：全部选中
     */
    public boolean isAllChildrenSelected() {
        if (getData() == null || getData().isEmpty()) {
            return false;
        }
        for (MemoItem item : getData()) {
            if (!item.isChecked) {
                return false;
            }
        }
        return true;
    }


    /**
     * 更新整组数据
     */
    public void updateData(List<MemoItem> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    /**
     * List.remove(Object) drops only the first element equal to item, then the whole list is
     * redrawn.
     */
    public void updateDelData(MemoItem item) {
        mData.remove(item);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops every element equal to any of the selected notes, including repeats.
     */
    public void updateDelData(List<MemoItem> selectedNotes) {
        mData.removeAll(selectedNotes);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        // A null entry is not bound at all; otherwise the holder fills the row from the item.
        MemoItem item = mData.get(position);
        if (item == null) {
            return;
        }
        holder.bind(item);
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_list_layout, parent, false);
        return new NoteViewHolder(view);
    }


    /**
     * Declared as an inner (non-static) class so it can call the adapter's getSelectedNotes when
     * building the title.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row's context; the click handlers act only when it is a NoteListActivity.
         */
        Context context;
        TextView titleView, contentView, dateView;
        CheckBox selectCheckBox;
        View itemView;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.note_name);
            contentView = itemView.findViewById(R.id.note_content);
            dateView = itemView.findViewById(R.id.note_date);
            selectCheckBox = itemView.findViewById(R.id.note_select);
        }

        public void bind(MemoItem item) {
            if (item == null) {
                return;
            }
            titleView.setText(item.title);
            dateView.setText(DateFormatUtil.formatDate(item.date));
            contentView.setText(item.content);
            selectCheckBox.setChecked(item.isChecked);
            // INVISIBLE keeps the checkbox's layout space, so rows do not shift when edit mode
            // toggles.
            selectCheckBox.setVisibility(item.isEditMode ? View.VISIBLE : View.INVISIBLE);

            // Listeners are replaced on every bind so they capture the item now shown. A CheckBox
            // has already flipped its state when onClick runs, so isChecked() reads the new value,
            // and "off-on" means it just became checked.
            selectCheckBox.setOnClickListener((view) -> {
                item.isChecked = selectCheckBox.isChecked();
                StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_list_edit_choose_click",
                        item.isChecked ? "off-on" : "on-off", false);
                updateSelectionToolbar();
            });

            // In normal mode the tap opens the editor with REQUEST_CODE_NOTE_EDIT so the result
            // returns to the list activity. In edit mode performClick runs the checkbox listener
            // above, so a row tap behaves exactly like a checkbox tap.
            itemView.setOnClickListener((view) -> {
                if (context instanceof NoteListActivity) {
                    if (!((NoteListActivity) context).mIsEditMode) {
                        NoteEditActivity.start((NoteListActivity) context, item, NoteListActivity.REQUEST_CODE_NOTE_EDIT);
                        StatisticsReporter.getInstance().sendStatistic("note", "note_list_click", false);
                    } else {
                        selectCheckBox.performClick();
                    }
                }
            });

            // Acts only when edit mode is off. It sets the activity flag, calls
            // of(true).applyMode() and reports the item count. Returning false leaves the press
            // unconsumed, so the view also delivers a click on release; with the flag now set,
            // that click selects this row.
            itemView.setOnLongClickListener((view) -> {
                if (context instanceof NoteListActivity && !((NoteListActivity) context).mIsEditMode) {
                    ((NoteListActivity) context).mIsEditMode = true;
                    StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_list_edit", "long_press", false);

                    ((NoteListActivity) context).of(true).applyMode();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_list_edit_show",
                            String.valueOf(getItemCount()), false);
                }
                return false;
            });
        }

        /**
         * Reads selection state through the activity's mAdapter and returns early if that adapter
         * or the select-all checkbox is null. The title count comes from this adapter's
         * getSelectedNotes: with two notes checked, the format string receives the note label and
         * 2.
         */
        private void updateSelectionToolbar() {
            if (context instanceof NoteListActivity) {
                NoteListActivity noteListActivity = (NoteListActivity) context;
                if (noteListActivity == null) {
                    return;
                }
                NoteListAdapter adapter = noteListActivity.mAdapter;
                if (adapter == null) {
                    return;
                }

                CheckBox selectCb = noteListActivity.mSelectCheckBox;
                if (selectCb == null) {
                    return;
                }
                //更新全选控件
                selectCb.setChecked(adapter.isAllChildrenSelected());
                //更新删除按钮是否可用
                noteListActivity.updateBottomDelLayoutEnable(adapter.hasChildSelected());

                //更新标题
                noteListActivity.mTitle.setText(String.format(context.getString(R.string.note_list_edit_title_format),
                        context.getString(R.string.Note),
                        getSelectedNotes().size()));
            }
        }
    }
}
