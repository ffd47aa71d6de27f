/*
 * Drives the note list screen. Loading and counting pass straight to NoteDataManager with the
 * caller's callbacks, while select-all and batch delete work on the adapter of the
 * NoteListActivity given to the constructor.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;

import com.talrobex.privacy.R;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.ui.activity.note.NoteListActivity;
import com.talrobex.privacy.util.NoteDataManager.ICommonResult;
import com.talrobex.privacy.util.NoteDataManager.IQueryAllCountResult;
import com.talrobex.privacy.util.NoteDataManager.IQueryAllResult;
import com.talrobex.privacy.util.NoteDataManager;
import com.talrobex.privacy.work.contract.NoteListContract;

import java.util.List;

public class NoteListPresenter extends BasePresenter<NoteListContract.View> implements NoteListContract.Presenter {
    /**
     * The hosting screen, whose adapter holds the notes and their checked state.
     */
    private Activity activity;

    public NoteListPresenter(Activity activity) {
        this.activity = activity;
    }

    public void loadNotes(IQueryAllResult result){
        NoteDataManager.getInstance().queryAll(result);
    };
    /**
     * Sets every note in the adapter to checked or unchecked and passes the same list back to the
     * adapter. It then refreshes the empty view, enables the delete bar only when checking, and
     * sets the title from the note label and the selected count, for example 0 after unchecking
     * all. It casts without a type check, so the activity must be a NoteListActivity or a
     * ClassCastException is thrown.
     */
    public void setAllChecked(boolean isCheck) {
        List<MemoItem> noteList = ((NoteListActivity) activity).mAdapter.getData();
        for (MemoItem note : noteList) {
            note.isChecked = isCheck;
        }
        ((NoteListActivity) activity).mAdapter.updateData(noteList);
        ((NoteListActivity) activity).updateEmptyViewVisibility();
        ((NoteListActivity) activity).updateBottomDelLayoutEnable(isCheck);
        ((NoteListActivity) activity).mTitle
                .setText(String.format(activity.getString(R.string.note_list_edit_title_format), activity.getString(R.string.Note),
                        ((NoteListActivity) activity).mAdapter.getSelectedNotes().size()));
    }

    public void queryNoteCount(IQueryAllCountResult result){
        NoteDataManager.getInstance().queryAllCount(result);
    }

    /**
     * Deletes only when the adapter has a non-empty selection; otherwise nothing is deleted and
     * the callback is not called.
     */
    public void batchDeleteNotes(ICommonResult result) {
        if (activity != null && activity instanceof NoteListActivity) {
            NoteListActivity noteListActivity = (NoteListActivity) activity;
            if (noteListActivity.mAdapter != null &&
                    noteListActivity.mAdapter.getSelectedNotes() != null &&
                    !noteListActivity.mAdapter.getSelectedNotes().isEmpty()) {
                NoteDataManager.getInstance().delete(noteListActivity.mAdapter.getSelectedNotes(),result);
            }
        }
    }
};
