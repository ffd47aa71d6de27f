/*
 * Saves and deletes notes for the note editing screen. It reads the open note and the text fields
 * directly from the NoteEditActivity passed to the constructor and hands them to NoteDataManager,
 * which reports back through the caller's callback. It also weights text for character counting.
 */
package com.talrobex.privacy.work.presenter;

import android.app.Activity;

import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.ui.activity.note.NoteEditActivity;
import com.talrobex.privacy.util.NoteDataManager.ICommonResult;
import com.talrobex.privacy.util.NoteDataManager;
import com.talrobex.privacy.work.contract.NoteEditContract;

public class NoteEditPresenter extends BasePresenter<NoteEditContract.View> implements NoteEditContract.Presenter {
    /**
     * The hosting screen; deleteNote and saveNote do nothing unless it is a NoteEditActivity.
     */
    private Activity activity;

    public NoteEditPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Deletes only when the activity already has a note open; for an unsaved new note nothing is
     * deleted and the callback is not called.
     */
    public void deleteNote(ICommonResult result){
        if (activity != null && activity instanceof NoteEditActivity){
            NoteEditActivity noteEditActivity = (NoteEditActivity) activity;
            if(noteEditActivity.mNote != null) {
                NoteDataManager.getInstance().delete(noteEditActivity.mNote,result);
            }
        }
    };

    /**
     * Updates the open note in place when there is one, and otherwise inserts a new MemoItem. In
     * both cases the title and content come from the fields at the moment of the call, and the
     * date is the current time in milliseconds.
     */
    public void saveNote(ICommonResult result){
        if (activity != null && activity instanceof NoteEditActivity){
            NoteEditActivity noteEditActivity = (NoteEditActivity) activity;
            if (noteEditActivity.mNote !=null){
                noteEditActivity.mNote.title = noteEditActivity.mTitleEdit.getText().toString();
                noteEditActivity.mNote.content = noteEditActivity.mContentEdit.getText().toString();
                noteEditActivity.mNote.date = System.currentTimeMillis();
                NoteDataManager.getInstance().update(noteEditActivity.mNote,result);
            }else {
                MemoItem memoItem = new MemoItem();
                memoItem.title = noteEditActivity.mTitleEdit.getText().toString();
                memoItem.content = noteEditActivity.mContentEdit.getText().toString();
                memoItem.date = System.currentTimeMillis();
                NoteDataManager.getInstance().insert(memoItem,result);
            }
        }
    };

    // ASCII characters count as half a character, all others as a whole one
    public long countCharWeight(CharSequence s) {
        double count = 0.0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 0 && c < 127) {
                count += 0.5;
            } else {
                count++;
            }
        }
        return Math.round(count);
    }
}
