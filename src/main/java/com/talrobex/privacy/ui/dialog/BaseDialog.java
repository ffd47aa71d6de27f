/*
 * Base for fragment-hosted dialogs: onCreateDialog builds a Dialog with the shared Dialog style,
 * inflates the subclass layout from getContentLayoutId and hands the root view to initView.
 * Cancelability is not applied at once but stored in the arguments bundle by setCancelable and
 * read back in onActivityCreated, where the window width is also set to the screen width times
 * getWidthFactor. show adds the fragment only when no fragment with the same tag is present.
 */
package com.talrobex.privacy.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrobex.privacy.R;
import com.talrobex.privacy.util.DeviceIdUtils;

public abstract class BaseDialog extends DialogFragment {
    /**
     * Arguments key for the cancelable flag; when it was never written, getBoolean returns false,
     * so these dialogs are not cancelable by default.
     */
    private static final String KEY_DIALOG_CANCELABLE = "key_cancel";

    protected float getWidthFactor() {
        return 0.8f;
    }

    /**
     * Returns the arguments bundle, first creating and attaching an empty one, so that values put
     * into it are kept with the fragment's arguments.
     */
    protected Bundle getSafeBundle() {
        Bundle argument = getArguments();
        if (argument == null) {
            argument = new Bundle();
            setArguments(argument);
        }
        return argument;
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle argument = getSafeBundle();
        Dialog dialog = getDialog();
        boolean cancelable = argument.getBoolean(KEY_DIALOG_CANCELABLE);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float percentage = getWidthFactor();
        // Example: a 1080 px wide screen with the default factor 0.8 gives 864 px; the cast drops
        // any fraction.
        layoutParams.width = (int) (DeviceIdUtils.getScreenWidth(getContext()) * percentage);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(getContentLayoutId(), null);
        dialog.setContentView(view);
        initView(view);
        return dialog;
    }

    /**
     * Only records the flag in the arguments; it reaches the dialog when onActivityCreated runs,
     * so it must be set before then to take effect.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        Bundle argument = getSafeBundle();
        argument.putBoolean(KEY_DIALOG_CANCELABLE, cancelable);
    }

    protected abstract void initView(View view);

    protected abstract int getContentLayoutId();

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // If a fragment with this tag is already present, no second one is added.
        // POP_BACK_STACK_INCLUSIVE pops the back stack down to and including the entry named by
        // the tag.
        Fragment existingFragment = manager.findFragmentByTag(tag);
        if (existingFragment == null) {
            super.show(manager, tag);
        } else {
            manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
