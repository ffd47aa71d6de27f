/*
 * Lets the user pick the maximum download task count, from one to four, using a radio group.
 * initView preselects the button that matches the value stored in DownloadSettings. Confirm maps
 * the checked button back to a number, saves it, then calls the optional confirm listener. Either
 * button dismisses the dialog.
 */
package com.talrobex.privacy.download.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.download.settings.DownloadSettings;
import com.talrobex.privacy.ui.dialog.BaseDialog;

public class ChangeDownloadTaskDialog extends BaseDialog implements View.OnClickListener {


    private RadioGroup mRadioGroup;
    private TextView mConfirm;
    private TextView mCancel;

    private View.OnClickListener mConfirmListener;
    public static final String TAG = "ChangeDownloadTaskDialog";

    @Override
    protected int getContentLayoutId() {
        return R.layout.change_download_task_dialog;
    }

    @Override
    protected void initView(View view) {
        RadioButton oneTask = view.findViewById(R.id.one_task);
        // Using an empty BitmapDrawable as the button drawable means no radio indicator is drawn
        // for that option.
        oneTask.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        RadioButton twoTask = view.findViewById(R.id.two_task);
        twoTask.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        RadioButton threeTask = view.findViewById(R.id.three_task);
        threeTask.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        RadioButton fourTask = view.findViewById(R.id.four_task);
        fourTask.setButtonDrawable(new BitmapDrawable((Bitmap) null));
        mConfirm = view.findViewById(R.id.confirm);
        mCancel = view.findViewById(R.id.cancel);
        mRadioGroup = view.findViewById(R.id.radio_group);
        mRadioGroup.check(findTaskId());
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    /**
     * The stored value 1, 2 or 3 selects the matching button, and anything else selects four; for
     * example, 0 or 7 both show "four".
     */
    private int findTaskId() {
        int maxTask = DownloadSettings.getMaxDownloadTask();
        if (maxTask == 1) {
            return R.id.one_task;
        } else if (maxTask == 2) {
            return R.id.two_task;
        } else if (maxTask == 3) {
            return R.id.three_task;
        } else {
            return R.id.four_task;
        }
    }


    private void save() {
        // If no button is checked, the id is -1, so the else branch stores 4.
        int checkId = mRadioGroup.getCheckedRadioButtonId();
        int storeId;
        if (checkId == R.id.one_task) {
            storeId = 1;
        } else if (checkId == R.id.two_task) {
            storeId = 2;
        } else if (checkId == R.id.three_task) {
            storeId = 3;
        } else {
            storeId = 4;
        }
        DownloadSettings.setMaxDownloadTask(storeId);
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            // Saving before calling the listener lets the listener read the new value back from
            // DownloadSettings.
            save();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }

        }
        // Runs for both confirm and cancel.
        dismiss();
    }

    public void setConfirmClickListener(View.OnClickListener onClickListener) {
        this.mConfirmListener = onClickListener;
    }
}
