/*
 * Puts the note list screen into edit mode, as the reverse of EditModeDisabler. It hides the edit
 * and add buttons and shows the select-all checkbox and the delete bar. The title combines the
 * note label with the adapter's count of selected notes, and 65 dp is reserved under the list.
 * Last, every item is marked editable and unchecked.
 */
package com.talrobex.privacy.ui.activity.note.mode;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.ui.activity.note.NoteListActivity;

import java.util.List;

public class EditModeEnabler implements EditModeSwitch {

    @NonNull
    private NoteListActivity activity;

    public EditModeEnabler(@NonNull NoteListActivity activity) {
        this.activity = activity;
    }

    private void enterEditItems() {
        List<MemoItem> data = activity.mAdapter.getData();
        if (data != null && !data.isEmpty()) {
            for (MemoItem item : data) {
                item.isEditMode = true;
                // Every item starts unchecked, which matches the select-all box that applyMode
                // cleared.
                item.isChecked = false;
            }
            activity.mAdapter.updateData(data);
        }
        // The delete bar is disabled even on an empty list, since no note is checked yet.
        activity.updateBottomDelLayoutEnable(false);
        activity.updateEmptyViewVisibility();
    }

    private void setRecyclerBottomMargin() {
        FrameLayout.LayoutParams rvLp = (FrameLayout.LayoutParams) activity.mRecyclerView.getLayoutParams();
        // 65 dp keeps the last rows clear of the delete bar that applyMode shows.
        rvLp.bottomMargin = DensityUtils.dp2px(activity, 65.0f);
    }

    @Override
    public void applyMode() {
        activity.mEdit.setVisibility(View.GONE);
        activity.mSelectCheckBox.setVisibility(View.VISIBLE);
        activity.mSelectCheckBox.setChecked(false);
        activity.mAdd.setVisibility(View.GONE);
        activity.mBottomDelLayout.setVisibility(View.VISIBLE);
        activity.mTitle.setText(String.format(activity.getString(R.string.note_list_edit_title_format),
                activity.getString(R.string.Note), activity.mAdapter.getSelectedNotes().size()));
        setRecyclerBottomMargin();
        enterEditItems();
    }
}
