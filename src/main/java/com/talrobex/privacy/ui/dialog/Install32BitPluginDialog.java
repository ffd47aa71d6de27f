/*
 * Shows a dialog with a close icon, an install button and a description made by formatting a
 * string resource with text from the caller. setDesc saves that text in the fragment arguments,
 * and it also updates the label when the views already exist. onActivityCreated reads the saved
 * text back, so a value set before the views are built still appears. onClick routes each click to
 * the close or confirm listener that was registered and does not dismiss the dialog itself.
 */
package com.talrobex.privacy.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;

public class Install32BitPluginDialog extends BaseDialog implements View.OnClickListener {

    private String pkgName;
    /**
     * Log Tag
     */
    public static final String TAG = "Install32BitPluginDialog";
    /**
     * Argument key under which setDesc saves the description, so the text is still there when
     * onActivityCreated formats it.
     */
    private static final String KEY_DESC = "extra_desc";
    private Context mContext;
    private ImageView mIvClose;
    private TextView mTvDesc;
    private Button mBtnInstall;
    private View.OnClickListener mCloseListener;
    private View.OnClickListener mConfirmListener;

    public String getPkgName() {
        return this.pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_install_64_bit_plugin;
    }

    @Override
    protected void initView(View root) {
        this.mIvClose = root.findViewById(R.id.iv_close);
        this.mTvDesc = root.findViewById(R.id.tv_desc);
        this.mBtnInstall = root.findViewById(R.id.btn_install);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Blocks only touches outside the window; the dialog's own cancelable setting is left
        // unchanged here.
        getDialog().setCanceledOnTouchOutside(false);

        this.mBtnInstall.setOnClickListener(this);
        this.mIvClose.setOnClickListener(this);

        String desc = getSafeBundle().getString(KEY_DESC);
        String showText = String.format(getString(R.string.install_64_bit_plugin_desc), desc);
        this.mTvDesc.setText(showText);
    }

    @Override
    public void onClick(View v) {
        // Compares by identity with the views found in initView; each branch does nothing if its
        // listener was never set.
        if (v == mIvClose) {
            if (mCloseListener != null) {
                mCloseListener.onClick(v);
            }
        }
        if (v == mBtnInstall) {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        }
    }

    public void setButtonClickListener(View.OnClickListener mConfirmListener) {
        this.mConfirmListener = mConfirmListener;
    }

    public void setCloseClickListener(View.OnClickListener mCloseListener) {
        this.mCloseListener = mCloseListener;
    }

    public void setDesc(String desc) {

        // Null or empty input falls back to the literal "app", so setDesc("") formats the resource
        // with "app".
        if (TextUtils.isEmpty(desc)) {
            desc = "app";
        }

        Bundle args = getSafeBundle();
        args.putString(KEY_DESC, desc);
        // mTvDesc is null until initView runs; in that case only the argument is saved, and
        // onActivityCreated shows it later.
        if (mTvDesc != null) {
            String showText = String.format(getString(R.string.install_64_bit_plugin_desc), desc);
            mTvDesc.setText(showText);
        }
    }


}
