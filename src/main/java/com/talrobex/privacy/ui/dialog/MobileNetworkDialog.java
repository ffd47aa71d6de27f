/*
 * Offers a continue or cancel choice in a dialog with no title and a transparent background, and
 * passes an int chosen by the caller back to a ChoiceListener. showForChoice records that int
 * before showing the dialog, and the pressed button hands the recorded value to onContinue or
 * onCancel. Button clicks do not dismiss the dialog, so the listener has to.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.privacy.R;

public class MobileNetworkDialog extends Dialog {

    private TextView continueButton;
    private TextView cancelButton;

    /**
     * Plain annotation that marks the int choice parameters; its two constants are the values
     * callers pass.
     */
    public @interface ChoiceType {
        int CHOICE_CONTINUE = 0;
        int CHOICE_CANCEL = 1;
    }

    /**
     * Used as the default when show() is called directly instead of showForChoice.
     */
    private int choice = ChoiceType.CHOICE_CONTINUE;

    private ChoiceListener choiceListener;

    public interface ChoiceListener {
        void onContinue(@ChoiceType int choice);

        void onCancel(@ChoiceType int choice);
    }

    public MobileNetworkDialog(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        if (null != window) {
            // Android requires requestFeature to run before setContentView below, so the window is
            // set up first.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_mobile_network_layout);
        continueButton = findViewById(R.id.btn_continue);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(view -> {
            if (null != choiceListener) {
                choiceListener.onCancel(choice);
            }
        });
        continueButton.setOnClickListener(view -> {
            if (null != choiceListener) {
                choiceListener.onContinue(choice);
            }
        });
    }

    public void showForChoice(@ChoiceType int choice) {
        this.choice = choice;
        show();
    }

    public void setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

}
