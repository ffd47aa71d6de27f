/*
 * Asks the user to confirm a delete, with a checkbox that decides whether the files themselves are
 * removed. Confirm calls the registered listener and then dismisses; cancel only dismisses. The
 * listener can call deleteToRecyclerBin inside its callback to read the checkbox.
 */
package com.talrobex.privacy.download.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.BaseDialog;

public class ConfirmDeleteDialog extends BaseDialog implements View.OnClickListener {
    private CheckBox mSelectDeleteFiles;
    private TextView mConfirm;
    private TextView mCancel;
    private View.OnClickListener mConfirmListener;


    public static final String TAG = "ConfirmDeleteDialog";

    @Override
    protected int getContentLayoutId() {
        return R.layout.confirm_delete_file_dialog;
    }

    @Override
    protected void initView(View view) {
        mSelectDeleteFiles = view.findViewById(R.id.checkbox);
        mConfirm = view.findViewById(R.id.confirm);
        mCancel = view.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        }
        dismiss();
    }


    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        this.mConfirmListener = onClickListener;
    }

    /**
     * Returns true while the checkbox is unchecked. It reads the live view, so it works only after
     * initView has run.
     */
    public boolean deleteToRecyclerBin() {
        return !mSelectDeleteFiles.isChecked();
    }

}
