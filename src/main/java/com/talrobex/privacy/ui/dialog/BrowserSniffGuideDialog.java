package com.talrobex.privacy.ui.dialog;

import android.view.View;

import com.talrobex.privacy.R;

/**
 * Shown once when the first video is sniffed on a page: tells the user the download button is now
 * active.
 */
public class BrowserSniffGuideDialog extends BaseDialog {
    private View.OnClickListener mSniffClickListener;

    public void setSniffClickListener(View.OnClickListener listener) {
        mSniffClickListener = listener;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dialog_browser_sniff_guide;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.tv_sniff_ok).setOnClickListener(v -> {
            if (mSniffClickListener != null) {
                mSniffClickListener.onClick(v);
            }
            dismiss();
        });
    }
}
