/*
 * Supplies a RecyclerView with exactly one item, a KeyboardLinearView that holds the whole
 * calculator keypad. On each bind a new KeyboardLinearView.KeyAdapter is built from
 * KeyFactory.createKeypad, using the disable flag given to the constructor, and the key listener
 * is attached to it before it is set on the view.
 */
package com.talrobex.privacy.ui.adapter.calculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrobex.privacy.R;
import com.talrobex.privacy.model.keyboard.KeyFactory;
import com.talrobex.privacy.ui.widget.calculator.KeyboardLinearView;

public class CalculatorKeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private KeyboardLinearView.OnKeyItemListener mOnKeyItemClickListener;

    private Context mContext;

    /**
     * 是否禁用无用按钮
     */
    private boolean mDisableNoUseKeys;

    public CalculatorKeyboardAdapter(Context mContext, boolean disableNoUseKeys, KeyboardLinearView.OnKeyItemListener onKeyItemListener) {
        this.mContext = mContext;
        mOnKeyItemClickListener = onKeyItemListener;
        mDisableNoUseKeys = disableNoUseKeys;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The root of layout_keyboard_item must be a KeyboardLinearView or this cast fails.
        KeyboardLinearView view = (KeyboardLinearView) holder.itemView;

        // Each bind builds a fresh keypad and adapter, so a rebind resets the keys to what
        // KeyFactory returns for mDisableNoUseKeys.
        KeyboardLinearView.KeyAdapter keyAdapter = new KeyboardLinearView.KeyAdapter(
                KeyFactory.createKeypad(mDisableNoUseKeys), mContext);

//        此处绑定了监听 所以不必在初始化的时候绑定监听了
        keyAdapter.setOnKeyItemListener(mOnKeyItemClickListener);
        view.setAdapter(keyAdapter);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        KeyboardLinearView keyboardLinearView = (KeyboardLinearView) LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_item, parent, false);

        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to wrap
        // the view.
        return new RecyclerView.ViewHolder(keyboardLinearView) {
        };
    }

    @Override
    public int getItemCount() {
        // The whole keypad is one item.
        return 1;
    }
}
