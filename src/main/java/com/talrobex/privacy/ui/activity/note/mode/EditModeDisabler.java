/*
 * Switches the note list screen out of edit mode. applyMode first puts the toolbar views back to
 * normal and removes the list's bottom margin. Then, through the activity's adapter, it clears
 * each item's edit and check flags. exitEditItems runs last, so on an empty list its hiding of the
 * edit button overrides the VISIBLE set just before it.
 */
package com.talrobex.privacy.ui.activity.note.mode;

import android.view.View;
import android.widget.FrameLayout;

import com.talrobex.privacy.R;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.ui.activity.note.NoteListActivity;

import java.util.List;

public class EditModeDisabler implements EditModeSwitch {

    private NoteListActivity activity;
    
    public EditModeDisabler(NoteListActivity activity) {
        this.activity = activity;
    }

    private void  exitEditItems() {
        // A null or empty list skips the loop, so no adapter update is made and only the button
        // and empty view change.
        List<MemoItem> data = activity.mAdapter.getData();
        if (data != null && !data.isEmpty()) {
            for (MemoItem item : data) {
                item.isEditMode = false;
                item.isChecked = false;
            }
            activity.mAdapter.updateData(data);
        } else {
            // With no notes there is nothing to edit, so the edit button is hidden again.
            activity.mEdit.setVisibility(View.GONE);
        }
        activity.updateEmptyViewVisibility();
    }

    private void resetRecyclerBottomMargin() {
        FrameLayout.LayoutParams rvLp = (FrameLayout.LayoutParams) activity.mRecyclerView.getLayoutParams();
        // The margin is zero because the delete bar it made room for is now hidden.
        rvLp.bottomMargin = DensityUtils.dp2px(activity, 0f);
    }

    @Override
    public void applyMode() {
        activity.mEdit.setVisibility(View.VISIBLE);
        activity.mSelectCheckBox.setVisibility(View.GONE);
        activity.mSelectCheckBox.setChecked(false);
        activity.mAdd.setVisibility(View.VISIBLE);
        activity.mBottomDelLayout.setVisibility(View.GONE);
        activity.mTitle.setText(activity.getString(R.string.Note));
        resetRecyclerBottomMargin();
        exitEditItems();
    }
}
