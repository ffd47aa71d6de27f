package com.talrobex.privacy.lib.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.privacy.lib.R;
import com.talrobex.privacy.lib.core.ui.view.numpad.LockNumberView;
import com.talrobex.privacy.lib.lock.AppLockManager;
import com.talrobex.privacy.lib.util.PasswordCodec;

import java.util.LinkedList;
import java.util.List;

/**
 * 数字密码的创建与验证，输入满numberPwdLength位后提交
 */
public class LockNumberFragment extends BaseLockFragment implements LockNumberView.NumPadListener {

    private LockNumberView numberView;
    private final List<Integer> inputList = new LinkedList<>();
    private boolean clearPending;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPending = false;
            numberView.clearInput();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        numberView = (LockNumberView) inflater.inflate(R.layout.view_lock_number_skin, container, false);
        numberView.setOnNumPadListener(this);
        numberView.setTactileFeedbackEnabled(data().isVibration());
        return numberView;
    }

    public LockNumberView getNumberView() {
        return numberView;
    }

    @Override
    protected int getLockType() {
        return 2;
    }

    @Override
    protected String getStoredPassword() {
        return data().getNumberPwd();
    }

    @Override
    protected void savePassword(String encoded) {
        data().setNumberPwd(encoded);
    }

    @Override
    protected void resetInput(boolean wrong) {
        inputList.clear();
        if (numberView == null) {
            return;
        }
        numberView.removeCallbacks(clearRunnable);
        clearPending = wrong;
        if (wrong) {
            numberView.showWrongState();
            numberView.postDelayed(clearRunnable, 500);
        } else {
            numberView.clearInput();
        }
    }

    @Override
    public void onNumberInput(int number) {
        int length = AppLockManager.getInstance().getConfig().numberPwdLength;
        if (inputList.isEmpty()) {
            numberView.removeCallbacks(clearRunnable);
            if (clearPending) {
                // The view already counted this key on top of the wrong entry: clear it and let
                // the key count again from zero.
                clearPending = false;
                numberView.clearInput();
                numberView.onClick(numberView.findViewWithTag(String.valueOf(number)));
                return;
            }
            notifyInputStart();
        }
        if (inputList.size() < length) {
            inputList.add(number);
        }
        if (inputList.size() == length) {
            onPasswordInput(PasswordCodec.encodeNumbers(inputList), getActivity().getString(R.string.number_password_do_not_match));
        }
    }

    @Override
    public void onClear() {
        inputList.clear();
    }

    @Override
    public void onDelete() {
        if (!inputList.isEmpty()) {
            inputList.remove(inputList.size() - 1);
        }
    }
}
