/*
 * Edits one note: creates a new note when the launching intent carries no note, and otherwise
 * changes the note it carries. initView wires the views in a fixed order, fills the fields from
 * mNote and then registers a soft-keyboard listener that resizes the content field. The back paths
 * and the done button all end in finishWithResult, which tells the list page whether to reload.
 * Saving and deleting go through the presenter with callbacks. mNote is the unedited copy that the
 * live field text is compared against to decide whether the save dialog is needed.
 */
package com.talrobex.privacy.ui.activity.note;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.hidefile.MemoItem;
import com.talrobex.privacy.ui.dialog.NoteSaveDialog;
import com.talrobex.privacy.util.InputMethodUtils;
import com.talrobex.privacy.util.SoftKeyboardWatcher;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.calc.ScreenInputUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.NoteListContract;
import com.talrobex.privacy.work.presenter.NoteEditPresenter;

import java.lang.ref.WeakReference;

/**
 * 便签编辑页面
 */
public class NoteEditActivity extends BaseActivity<NoteEditPresenter> implements NoteListContract.View {

    private static final String TAG = "Privacy/note";

    private static final String KEY_NOTE_OBJ = "note_obj";
    private ImageView mBack;
    private ImageView mDone;
    public EditText mTitleEdit;
    public EditText mContentEdit;
    private View mPlaceholder;
    private LinearLayout mEditContainer;
    @Nullable
    public MemoItem mNote;
    /**
     * Upper bound for the title, measured with presenter.countCharWeight rather than with the raw
     * character count.
     */
    private static final int MAX_TITLE_EMS = 50;
    private NoteSaveDialog mNoteSaveDialog;

    /**
     * Keeps the content field from growing under the keyboard. For example, with a 2000 px screen,
     * fixed nav, title and margin dimensions adding up to 300 px and an 800 px keyboard, the max
     * height is 2000 - 300 - 800 = 900 px. When the keyboard hides, the 800 px is no longer
     * subtracted and the max height is 1700 px.
     */
    private SoftKeyboardWatcher.KeyboardListener mOnSoftKeyBoardChangeListener = new SoftKeyboardWatcher.KeyboardListener() {
        @Override
        public void onKeyBoardHide(int height) {
            Log.e(TAG, "note edit page onKeyBoardHide: height = " + height);
            if (mPlaceholder != null) {
                // 键盘隐藏时，隐藏占位
                mPlaceholder.setVisibility(View.GONE);
            }
            if (mContentEdit != null) {
                // 限制内容编辑的最大高度
                int maxHeight = ScreenInputUtils.getScreenHeight(PrivacySpaceApplication.context()) - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_nav_height)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_title_height)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_title_top_margin)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_content_top_margin);
                mContentEdit.setMaxHeight(maxHeight);
            }
        }

        @Override
        public void onKeyBoardShow(int height) {
            Log.e(TAG, "note edit page onKeyBoardShow: height = " + height);
            if (mPlaceholder != null) {
                // 键盘显示时，适当的显示占位
                if (mPlaceholder.getHeight() == 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlaceholder.getLayoutParams();
                    layoutParams.height = height;
                }
                mPlaceholder.setVisibility(View.VISIBLE);
            }
            if (mContentEdit != null) {
                // 限制内容编辑的最大高度
                int maxHeight = ScreenInputUtils.getScreenHeight(PrivacySpaceApplication.context()) - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_nav_height)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_title_height)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_title_top_margin)
                        - PrivacySpaceApplication.context().getResources().getDimensionPixelSize(R.dimen.note_edit_content_top_margin)
                        - height;
                mContentEdit.setMaxHeight(maxHeight);
            }
        }
    };

    /**
     * Passing a null memo still adds the extra. initBundleArgs then reads null, so the page opens
     * as a new note.
     */
    public static void start(Activity activity, @Nullable MemoItem memo, int requestCode) {
        Intent intent = new Intent(activity, NoteEditActivity.class);
        intent.putExtra(KEY_NOTE_OBJ, memo);
        activity.startActivityForResult(intent, requestCode);
    }

    private TextWatcher mTitleWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = mTitleEdit.getSelectionStart();
            selectionEnd = mTitleEdit.getSelectionEnd();

            // The listener is detached because setText below fires this watcher again and would
            // recurse.
            mTitleEdit.removeTextChangedListener(mTitleWatcher);
            // 超出标题长度限制时，逐个删除光标前的字符
            while (presenter.countCharWeight(s.toString()) > MAX_TITLE_EMS) {
                s.delete(selectionStart - 1, selectionEnd);
                selectionStart--;
                selectionEnd--;
                ToastHelper.showToast(String.format(getString(R.string.note_edit_title_max_input), MAX_TITLE_EMS));
            }
            updateDoneBtnState();
            mTitleEdit.setText(s);
            mTitleEdit.setSelection(selectionStart);

            mTitleEdit.addTextChangedListener(mTitleWatcher);
        }
    };


    private TextWatcher mContentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // updateDoneBtnState only reads the text, so this watcher just refreshes the done
            // button for every edit of the content.
            mContentEdit.removeTextChangedListener(mContentWatcher);
            updateDoneBtnState();
            mContentEdit.addTextChangedListener(mContentWatcher);
        }
    };

    @Override
    public boolean checkActivityAlive() {
        return isActivityDestroyed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_edit;
    }

    @Override
    protected void initView() {
        // Order matters: mNote must be read before updateNoteData fills the fields. mDone must
        // exist before updateDoneBtnState or either text watcher runs, because filling the fields
        // triggers the watchers.
        initBundleArgs();
        initNavView();
        initTitleEditView();
        initContentEditView();
        initNoteSaveDialog();
        updateNoteData();
        updateDoneBtnState();
        requestTitleEditFocus();
        observe();
    }

    private void initNoteSaveDialog() {
        mNoteSaveDialog = new NoteSaveDialog(this);
        // The dialog is shown only from handleBackEvent, so both fields being empty here means an
        // existing note was cleared and deleteNote runs. Otherwise the edits are saved. Both paths
        // finish with a refresh only on success.
        mNoteSaveDialog.setSaveListener(view -> {
            StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_back_save_click", "save", false);
            showProgressDialog(false, null);
            if (isTitleAndContentAllEmpty()) {
                /* 便签存在，点击保存按钮表示删除便签 */
                presenter.deleteNote(result -> {
                    dismissProgressDialog();
                    if (result) {
                        finishWithResult(true);
                    } else {
                        ToastHelper.showToast(getString(R.string.note_delete_error));
                    }
                });
            } else {
                /* 说明便签存在修改，需要保存 */
                presenter.saveNote(result -> {
                    dismissProgressDialog();
                    Log.e(TAG, "result: 保存便签结果 " + result);
                    if (result) {
                        finishWithResult(true);
                    } else {
                        ToastHelper.showToast(getString(R.string.note_save_error));
                    }
                });
            }
        });

        mNoteSaveDialog.setDiscardListener(view -> {
            StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_back_save_click", "discard", false);
            finishWithResult(false);
        });
    }

    /**
     * The result is always RESULT_OK. The refresh flag is what tells the list page to reload: true
     * after a successful save or delete, false when leaving without changes or discarding.
     */
    public void finishWithResult(boolean refresh) {
        Intent intent = new Intent();
        intent.putExtra(NoteListActivity.KEY_ARGS_REFRESH, refresh);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void requestTitleEditFocus() {
        // Waits for the first layout pass before focusing the content field and opening the
        // keyboard. It puts the cursor after the existing text, then removes itself so this runs
        // only once.
        mContentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContentEdit.setFocusable(true);
                mContentEdit.setFocusableInTouchMode(true);
                mContentEdit.requestFocus();
                // 文本末尾位置选中
                mContentEdit.setSelection(mContentEdit.getText().length());
                showImm();
                mContentEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void observe() {
        // Both references are resolved right away, so register receives the activity and the
        // listener themselves.
        WeakReference weakListener = new WeakReference(mOnSoftKeyBoardChangeListener);
        WeakReference weakActivity = new WeakReference(this);
        if (weakActivity.get() != null && weakListener.get() != null) {
            SoftKeyboardWatcher.register((Activity) weakActivity.get(), (SoftKeyboardWatcher.KeyboardListener) weakListener.get());
        }
    }

    private void initBundleArgs() {
        // mNote stays null when the extra is absent or null, and every later check treats that as
        // a new note.
        if (getIntent() != null && getIntent().hasExtra(KEY_NOTE_OBJ)) {
            mNote = (MemoItem) getIntent().getSerializableExtra(KEY_NOTE_OBJ);
        }
    }

    private void initNavView() {
        mBack = findViewById(R.id.nav_back);
        // Every branch calls handleBackEvent. The note_info_back statistic is sent only in the two
        // cases where handleBackEvent closes the page directly: no note and empty fields, or an
        // existing note left unchanged.
        mBack.setOnClickListener(view -> {
            hideImm();
            if (!isTitleAndContentAllEmpty() || mNote != null) {
                if (mNote == null || !isTitleAndContentNotChange()) {
                    handleBackEvent();
                } else {
                    StatisticsReporter.getInstance().sendStatistic("note", "note_info_back", false);
                    handleBackEvent();
                }
            } else {
                StatisticsReporter.getInstance().sendStatistic("note", "note_info_back", false);
                handleBackEvent();
            }
        });

        mDone = findViewById(R.id.note_done);
        // The done button is enabled only while at least one field has text. It saves without
        // asking, and on success it closes the page with a refresh request.
        mDone.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("note", "note_save_click", false);
            hideImm();
            showProgressDialog(false, null);
            presenter.saveNote(result -> {
                dismissProgressDialog();
                Log.e(TAG, "result: 保存便签结果 " + result);
                if (result) {
                    finishWithResult(true);
                } else {
                    ToastHelper.showToast(getString(R.string.note_save_error));
                }
            });
        });
    }

    private void hideImm() {
        InputMethodUtils.hideSoftInput(mContentEdit);
    }

    /**
     * Closes without a dialog when a new note was left empty or an existing note is unchanged.
     * Every other case, including a new note with text, shows the save/discard dialog.
     */
    private void handleBackEvent() {
        if (isTitleAndContentAllEmpty() && mNote == null) {
            finishWithResult(false);
        } else if (mNote != null && isTitleAndContentNotChange()) {
            finishWithResult(false);
        } else {
            if (mNoteSaveDialog != null) {
                mNoteSaveDialog.show();
            }
            StatisticsReporter.getInstance().sendStatistic("note", "note_back_save_show", false);
        }
    }


    private void initTitleEditView() {
        mEditContainer = (LinearLayout) findViewById(R.id.edit_container);
        mPlaceholder = findViewById(R.id.placeholder);
        mTitleEdit = findViewById(R.id.title_edit);
        mTitleEdit.addTextChangedListener(mTitleWatcher);
    }

    private void initContentEditView() {
        mContentEdit = findViewById(R.id.content_edit);
        mContentEdit.addTextChangedListener(mContentWatcher);
    }

    private void updateNoteData() {
        if (mNote != null) {
            mTitleEdit.setText(mNote.title);
            mContentEdit.setText(mNote.content);
        }
    }

    public void updateDoneBtnState() {
        mDone.setEnabled(!isTitleAndContentAllEmpty());
    }

    public boolean isTitleAndContentAllEmpty() {
        // Length zero counts as empty, and whitespace-only text counts as content. The log line is
        // written on every call, including each keystroke through updateDoneBtnState.
        boolean isTitleEmpty = mTitleEdit.getText().length() <= 0;
        boolean isContentEmpty = mContentEdit.getText().length() <= 0;
        Log.w(TAG, "updatePrepareSaveState: isTitleEmpty = " + isTitleEmpty + ", isContentEmpty = " + isContentEmpty);
        return isTitleEmpty && isContentEmpty;
    }

    public boolean isTitleAndContentNotChange() {
        // Always false for a new note, because there is nothing to compare with. TextUtils.equals
        // compares the characters of the original strings and the live editor text.
        return mNote != null && TextUtils.equals(mNote.title, mTitleEdit.getText()) && TextUtils.equals(mNote.content, mContentEdit.getText());
    }

    @Override
    public void onBackPressed() {
        handleBackEvent();
        // handleBackEvent has already run, so a dialog that is now showing means the page stays
        // open. The statistic is recorded only when it does not.
        if (mNoteSaveDialog == null || !mNoteSaveDialog.isShowing()) {
            StatisticsReporter.getInstance().sendStatistic("note", "note_info_back", false);
        }
    }

    @Override
    protected NoteEditPresenter createPresenter() {
        return new NoteEditPresenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideImm();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopens the keyboard when returning to the page, unless the save dialog is up and
        // waiting for a choice.
        if (mNoteSaveDialog == null || !mNoteSaveDialog.isShowing()) {
            showImm();
        }
    }

    /**
     * showSoftInput leaves the keyboard open when it is already shown, so repeated calls keep it
     * open.
     */
    private void showImm() {
        InputMethodManager imm = (InputMethodManager) PrivacySpaceApplication.context().getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mContentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity window it is
        // attached to.
        if (mNoteSaveDialog != null && mNoteSaveDialog.isShowing()) {
            mNoteSaveDialog.dismiss();
        }
    }
}
