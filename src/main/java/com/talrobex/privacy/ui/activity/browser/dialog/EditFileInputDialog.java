/*
 * A dialog that asks for one line of text, configured by an InputData that carries a title, a hint
 * and a type. setInputData stores the data in the bundle from getSafeBundle and binds it to any
 * views that already exist; onActivityCreated reads it back, so the title and hint survive
 * recreation. Confirm passes the trimmed text and the type to the registered listener, refusing
 * empty input with a toast, and then dismisses.
 */
package com.talrobex.privacy.ui.activity.browser.dialog;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.dialog.BaseDialog;
import com.talrobex.privacy.util.ToastHelper;

public class EditFileInputDialog extends BaseDialog {

    public static final String TAG = "EditFileInputDialog";

    private static final String EXTRA_INPUT_DATA = "input_data";

    /**
     * Parcelable carrier of the dialog's configuration; the dialog never interprets type, only
     * hands it back unchanged to OnConfirmListener.onConfirm.
     */
    public static class InputData implements Parcelable {
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_PASSWORD = 2;
        public String title;

        public String hint;

        public int type;

        public InputData() {
        }

        public String getHint() {
            return hint;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }


        public void setHint(String hint) {
            this.hint = hint;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the reading constructor below: title, then hint,
            // then type.
            dest.writeString(this.title);
            dest.writeString(this.hint);
            dest.writeInt(this.type);
        }

        protected InputData(Parcel in) {
            this.title = in.readString();
            this.hint = in.readString();
            this.type = in.readInt();
        }

        public static final Creator<InputData> CREATOR = new Creator<InputData>() {
            @Override
            public InputData createFromParcel(Parcel source) {
                return new InputData(source);
            }

            @Override
            public InputData[] newArray(int size) {
                return new InputData[size];
            }
        };
    }

    public interface OnConfirmListener {
        void onConfirm(int type, String content);
    }

    private OnConfirmListener mConfirmListener;
    private InputData mInputData;

    private TextView mTitle;
    private EditText mInput;
    private TextView mCancel;
    private TextView mConfirm;

    /**
     * Each view is null-checked because setInputData can run before initView has found the views;
     * onActivityCreated then binds again from the bundle.
     */
    private void bindData(@Nullable InputData data) {
        mInputData = data;
        if (mInputData != null) {
            if (mTitle != null)
                mTitle.setText(mInputData.getTitle());
            if (mInput != null)
                mInput.setHint(mInputData.getHint());
        }
    }

    @Override
    protected void initView(View contentView) {
        mTitle = contentView.findViewById(R.id.title);
        mInput = contentView.findViewById(R.id.input);
        mCancel = contentView.findViewById(R.id.cancel);
        mConfirm = contentView.findViewById(R.id.confirm);

        mCancel.setOnClickListener(v -> dismiss());
        mConfirm.setOnClickListener(v -> {
            if (mConfirmListener != null) {
                // Input made only of spaces counts as empty after trim, so the toast shows and the
                // dialog stays open.
                if (TextUtils.isEmpty(mInput.getEditableText().toString().trim())) {
                    ToastHelper.showToastAsync(getString(R.string.message_input_error));
                    return;
                }
                mConfirmListener.onConfirm(mInputData.type, mInput.getEditableText().toString().trim());
            }
            // With no listener set, confirm just dismisses without checking the input.
            dismiss();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getSafeBundle();
        // The parcelable is null when setInputData was never called, and bindData then leaves the
        // views as laid out.
        InputData inputData = bundle.getParcelable(EXTRA_INPUT_DATA);
        bindData(inputData);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setInputData(@Nullable InputData inputData) {
        getSafeBundle().putParcelable(EXTRA_INPUT_DATA, inputData);
        bindData(inputData);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.edit_input_file_layout;
    }
}
