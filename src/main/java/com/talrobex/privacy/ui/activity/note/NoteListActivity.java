/*
 * Lists saved notes and lets the user add, open and batch-delete them. The presenter loads notes
 * asynchronously into NoteListAdapter, and the empty view and edit button follow the loaded count.
 * Normal and multi-select delete modes are applied through two EditModeSwitch objects chosen by
 * of(). mIsEditMode is set alongside each switch so that the back handlers know which mode is
 * active. Adding a note starts NoteEditActivity for a result, and the list reloads only when that
 * result asks for a refresh.
 */
package com.talrobex.privacy.ui.activity.note;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BaseActivity;
import com.talrobex.privacy.ui.activity.note.mode.EditModeDisabler;
import com.talrobex.privacy.ui.activity.note.mode.EditModeEnabler;
import com.talrobex.privacy.ui.activity.note.mode.EditModeSwitch;
import com.talrobex.privacy.ui.adapter.note.NoteListAdapter;
import com.talrobex.privacy.ui.dialog.NoteDelDialog;
import com.talrobex.privacy.ui.floatingactionbutton.AddFloatingActionButton;
import com.talrobex.privacy.ui.widget.SimpleItemDecoration;
import com.talrobex.privacy.util.NoteDataManager;
import com.talrobex.privacy.util.ToastHelper;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.contract.NoteListContract;
import com.talrobex.privacy.work.presenter.NoteListPresenter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 便签列表页面
 */
public class NoteListActivity extends BaseActivity<NoteListPresenter> implements NoteListContract.View {
    private ImageView mBack;
    public TextView mTitle;
    public ImageView mEdit;
    public AddFloatingActionButton mAdd;
    public FrameLayout mBottomDelLayout;
    private TextView mBottomDel;
    public RecyclerView mRecyclerView;
    public NoteListAdapter mAdapter;
    public CheckBox mSelectCheckBox;
    private FrameLayout mEmptyView;
    /**
     * Kept in step with the last applied EditModeSwitch. Every place that calls applyMode also
     * sets this flag.
     */
    public boolean mIsEditMode = false;
    private NoteDelDialog mNoteDelDialog;
    /**
     * Matches both the call that starts the editor and the check in onActivityResult.
     */
    public static final int REQUEST_CODE_NOTE_EDIT = 1001;

    /**
     * Both switches are created in initNoteListProxy, so this returns null if it is called before
     * initView reaches that step.
     */
    public EditModeSwitch of(boolean edit) {
        return edit ? mNoteListEditProxy : mNoteListNormalProxy;
    }

    private EditModeSwitch mNoteListEditProxy;
    private EditModeSwitch mNoteListNormalProxy;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_list;
    }

    @Override
    public boolean checkActivityAlive() {
        return isActivityDestroyed();
    }

    @Override
    protected void initView() {
        initNavView();
        initNoteListView();
        initEmptyView();
        initNoteAddView();
        initBottomDelView();
        initNoteListProxy();
        updateNoteListData();
        StatisticsReporter.getInstance().sendStatistic("note", "note_show", false);
    }

    private void initNoteListProxy() {
        mNoteListNormalProxy = new EditModeDisabler(this);
        mNoteListEditProxy = new EditModeEnabler(this);
    }

    private void initBottomDelView() {
        mBottomDelLayout = (FrameLayout) findViewById(R.id.note_bottom_del_container);
        mBottomDel = (TextView) findViewById(R.id.note_del);
        // The delete bar only opens the confirm dialog. The dialog itself is created just below,
        // before any click can reach it.
        mBottomDelLayout.setOnClickListener(v -> {
            mNoteDelDialog.show();
        });
        mNoteDelDialog = new NoteDelDialog(this);
        // The dialog is dismissed right after the delete starts, without waiting for the callback.
        // On success, the selected notes are removed from the adapter locally instead of
        // reloading, and the page returns to normal mode.
        mNoteDelDialog.setConfirmListener(view -> {
            StatisticsReporter.getInstance().sendStatisticWithExpands("note", "note_list_edit_delete_click", new String[]{"delete", String.valueOf(mAdapter.getSelectedNotes().size())}, false);
            showProgressDialog(false, null);
            presenter.batchDeleteNotes((NoteDataManager.ICommonResult) result -> {
                dismissProgressDialog();
                if (result) {
                    mAdapter.updateDelData(mAdapter.getSelectedNotes());
                    of(false).applyMode();
                    mIsEditMode = false;
                } else {
                    ToastHelper.showToast(getString(R.string.note_delete_error));
                }
            });
            mNoteDelDialog.dismiss();
        });

        mNoteDelDialog.setCancelListener(view -> {
            StatisticsReporter.getInstance().sendStatisticWithExpands("note", "note_list_edit_delete_click", new String[]{"cancel", String.valueOf(mAdapter.getSelectedNotes().size())}, false);
            mNoteDelDialog.dismiss();
        });
    }

    private void initEmptyView() {
        mEmptyView = (FrameLayout) findViewById(R.id.empty_container);
    }

    private void initNavView() {
        mBack = findViewById(R.id.nav_back);
        // In edit mode the back arrow only leaves edit mode. It closes the page only from normal
        // mode.
        mBack.setOnClickListener(view -> {
            if (mIsEditMode) {
                of(false).applyMode();
                mIsEditMode = false;
            } else {
                StatisticsReporter.getInstance().sendStatistic("note", "note_back_click", false);
                finish();
            }
        });
        mTitle = findViewById(R.id.nav_title);
        mEdit = (ImageView) findViewById(R.id.note_edit);
        mEdit.setOnClickListener(view -> {
            // The flag is flipped first so that of() picks the switch for the new mode.
            mIsEditMode = !mIsEditMode;
            if (mIsEditMode) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_list_edit", "del", false);
            }

            of(mIsEditMode).applyMode();
            StatisticsReporter.getInstance().sendStatisticWithExtra("note", "note_list_edit_show", String.valueOf(mAdapter.getData().size()), false);
        });
        mSelectCheckBox = (CheckBox) findViewById(R.id.note_select_all);
        // On click, isChecked already holds the new state, so "off-on" is reported when the box
        // has just become checked, together with the selection count after the change.
        mSelectCheckBox.setOnClickListener(view -> {
            presenter.setAllChecked(mSelectCheckBox.isChecked());
            StatisticsReporter.getInstance().sendStatisticWithExpands("note", "note_list_edit_all_click", new String[]{mSelectCheckBox.isChecked() ? "off-on" : "on-off", String.valueOf(mAdapter.getSelectedNotes().size())}, false);
        });
    }

    private void initNoteAddView() {
        mAdd = (AddFloatingActionButton) findViewById(R.id.note_add);
        mAdd.setOnClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("note", "note_add_click", false);
            NoteEditActivity.start(NoteListActivity.this, null, REQUEST_CODE_NOTE_EDIT);
        });
    }

    private void initNoteListView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.note_list);
        // Starts with an empty list so the adapter can be attached before the asynchronous load
        // finishes. Items are spaced 12 dp apart.
        mAdapter = new NoteListAdapter(Collections.EMPTY_LIST);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleItemDecoration(StorageUtils.dpToPx(this, 12)));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void updateNoteListData() {
        showProgressDialog(false, null);
        // The edit button is shown only when there is at least one note. A null or empty result is
        // treated as no notes. Non-empty results are copied into a new ArrayList before being
        // handed to the adapter.
        presenter.loadNotes((NoteDataManager.IQueryAllResult) result -> {
            dismissProgressDialog();
            if (result != null && !result.isEmpty()) {
                mEdit.setVisibility(View.VISIBLE);
                mAdapter.updateData(new ArrayList<>(result));
            } else {
                mEdit.setVisibility(View.GONE);
                mAdapter.updateData(Collections.emptyList());

            }
            updateEmptyViewVisibility();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor returns RESULT_OK on every exit. The list reloads only when the refresh extra
        // is true, so discarded or unchanged notes cause no reload.
        if (requestCode == REQUEST_CODE_NOTE_EDIT && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null &&
                    data.getExtras().containsKey(KEY_ARGS_REFRESH) &&
                    data.getExtras().getBoolean(KEY_ARGS_REFRESH)) {
                updateNoteListData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 1. 处于编辑中
        // 2. 还未退出
        if (mNoteDelDialog != null && mNoteDelDialog.isShowing()) {
            mNoteDelDialog.dismiss();
        } else {
            if (mIsEditMode) {
                of(false).applyMode();
                mIsEditMode = false;
            } else {
                super.onBackPressed();
                StatisticsReporter.getInstance().sendStatistic("note", "note_back_click", false);
            }
        }
    }

    @Override
    protected NoteListPresenter createPresenter() {
        return new NoteListPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNoteDelDialog != null && mNoteDelDialog.isShowing()) {
            mNoteDelDialog.dismiss();
        }
    }

    public static final String KEY_ARGS_REFRESH = "refresh_note";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application context
     * rather than from an activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(PrivacySpaceApplication.instance(), NoteListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Toggles the delete bar between its enabled and disabled look. setBounds is required because
     * setCompoundDrawables draws with the drawable's current bounds instead of its intrinsic size.
     */
    public void updateBottomDelLayoutEnable(boolean selected) {
        if (selected) {
            mBottomDelLayout.setEnabled(true);
            Drawable del = ContextCompat.getDrawable(NoteListActivity.this, R.drawable.ic_note_del);
            del.setBounds(0, 0, del.getIntrinsicWidth(), del.getIntrinsicHeight());
            mBottomDel.setCompoundDrawables(null, del, null, null);
            mBottomDel.setTextColor(Color.parseColor("#ff737373"));
        } else {
            mBottomDelLayout.setEnabled(false);
            Drawable del = ContextCompat.getDrawable(NoteListActivity.this, R.drawable.ic_note_del_disable);
            del.setBounds(0, 0, del.getIntrinsicWidth(), del.getIntrinsicHeight());
            mBottomDel.setCompoundDrawables(null, del, null, null);
            mBottomDel.setTextColor(Color.parseColor("#B9B9B9"));
        }
    }

    public void updateEmptyViewVisibility() {
        // The null checks let this run before the views and adapter exist. A null or empty adapter
        // list shows the empty view.
        if (mAdapter != null && mEmptyView != null) {
            // show empty view
            mEmptyView.setVisibility(mAdapter.getData() == null || mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
