/*
 * Shows the app-update notice stored in PrivacySettings, turning each update message into a
 * numbered line; a forced update hides the cancel button and blocks cancelling. The constructor
 * inflates the layout and hands it to ViewInjector for the @BindView fields. It then wires the
 * cancel button to report a statistic and dismiss, and calls showUpdateInfo. The confirm action is
 * left to the caller through setConfirmListener.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.bean.UpdateConfig;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;
import com.talrobex.privacy.work.appconfig.PrivacySettings;

public class SelfUpdateDialog extends Dialog {

    @BindView(R.id.update_message)
    private TextView messageView;
    @BindView(R.id.button_confirm)
    TextView confirmButton;
    @BindView(R.id.button_cancel)
    TextView cancelButton;

    int state;
    Context context;

    public SelfUpdateDialog(Context context) {
        super(context, R.style.Dialog);
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_self_update, null);
        setContentView(view);
        // Must come before the listener below, which uses cancelButton.
        ViewInjector.injectWithSource(this, view);

        cancelButton.setOnClickListener(v -> {
            // The label is chosen at click time: Update_F_Exit when the stored config requires a
            // forced update, otherwise Update_S_Later.
            StatisticsReporter.getInstance().sendStatistic(
                    "Update",
                    PrivacySettings.getAppUpdateConfig() != null && PrivacySettings.getAppUpdateConfig().isForceUpdate()
                            ? "Update_F_Exit"
                            : "Update_S_Later", false);
            dismiss();
        });

        this.context = context;

        showUpdateInfo();
    }

    public void showUpdateInfo() {

        UpdateConfig data = PrivacySettings.getAppUpdateConfig();
        // With no stored config there is nothing to show, so the dialog is dismissed.
        if (data == null) {
            dismiss();
        } else {

            StringBuilder builder = new StringBuilder();
            int index = 1;
            // Numbers from 1 with an ideographic comma; for example, messages "Fix A" and "Add B"
            // give "1、Fix A\n2、Add B\n".
            for (String item : data.getUpdateMessages()) {
                builder.append(index).append("\u3001").append(item).append("\n");
                index++;
            }

            setMessageText(builder.toString());
            // Records the time when the text is built, which happens in the constructor, not when
            // show() is called.
            PrivacySettings.setLastShowUpdateDialogTime(System.currentTimeMillis());

            setCanceledOnTouchOutside(false);
            if (data.isForceUpdate()) {
                cancelButton.setVisibility(View.GONE);
                setCancelable(false);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
        }

    }

    public void setMessageText(String text) {
        // Turns literal backslash-n pairs in the text into real line breaks.
        messageView.setText(text.replace("\\n", "\n"));
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

}
