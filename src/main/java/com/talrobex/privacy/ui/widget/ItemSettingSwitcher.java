/*
 * Turns a settings row into an on/off switch whose state is the right icon's selected flag, drawn
 * through the switch selector. A tap on that icon tells the listener the requested state and then,
 * when auto-switching is on, flips the flag.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.talrobex.privacy.R;

/**
 * 带开关的设置项
 */
public class ItemSettingSwitcher extends ItemSettingView implements View.OnClickListener {

    private boolean autoSwitch = true;

    private OnSwitchListener switchListener;

    public ItemSettingSwitcher(Context context) {
        super(context);
    }

    public ItemSettingSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructor, before autoSwitch's initializer; it only sets the icon and
     * its click listener, so it does not need that field.
     */
    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        setRightIcon(R.drawable.selector_switch);
        rightIconView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ImageView iconView = this.rightIconView;
        if (v == iconView) {
            if (switchListener != null) {
                // The listener gets the state the tap asks for, read before any flip; with
                // autoSwitch off the caller must apply it through setChecked.
                switchListener.onSwitch(this, !iconView.isSelected());
            }
            if (autoSwitch) {
                rightIconView.setSelected(!rightIconView.isSelected());
            }
        }
    }

    public boolean isChecked() {
        return rightIconView.isSelected();
    }

    /**
     * Sets the state without calling the listener.
     */
    public void setChecked(boolean checked){
        rightIconView.setSelected(checked);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    /**
     * 设置是否需要自动切换状态，默认自动切换
     */
    public void setSwitchAuto(boolean auto) {
        this.autoSwitch = auto;
    }

    public interface OnSwitchListener {
        public void onSwitch(ItemSettingSwitcher itemSwitcher, boolean state);
    }
}
