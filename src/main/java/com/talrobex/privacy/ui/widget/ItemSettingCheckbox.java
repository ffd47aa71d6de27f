/*
 * A settings row with a title and a checkbox, where a tap anywhere on the row flips the box and
 * then reports the new value to an optional listener. The title comes from the itemTitle XML
 * attribute or from the setters.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;

public class ItemSettingCheckbox extends RelativeLayout {
    private OnCheckListener checkListener;
    protected TextView titleView;
    protected CheckBox checkBox;

    public ItemSettingCheckbox(Context context) {
        this(context, null);
    }

    public ItemSettingCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSettingCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's field
     * initializers.
     */
    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_setting_checkbox, this);
        setClickable(true);
        titleView = findViewById(R.id.tv_title);
        checkBox = findViewById(R.id.checkbox);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is flipped first, so the listener gets the state after the tap; from
                // unchecked it receives true.
                checkBox.setChecked(!checkBox.isChecked());
                if (checkListener != null) {
                    checkListener.onCheck(checkBox.isChecked());
                }
            }
        });
        // Without attributes, as when built from code, the title stays as the layout defines it.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingCheckbox);
            setTitle(typedArray.getString(R.styleable.ItemSettingCheckbox_itemTitle));
            typedArray.recycle();
        }
    }

    /**
     * Changes the box without calling the check listener.
     */
    public void setChecked(boolean checked) {
        this.checkBox.setChecked(checked);
    }

    /**
     * Only enabling sets the title color; disabling leaves the current color.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        }
    }

    public void setOnCheckListener(OnCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Resolves the string resource to styled text and delegates to the CharSequence setter.
     */
    public void setTitle(@StringRes int titleId) {
        setTitle(getContext().getResources().getText(titleId));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public interface OnCheckListener {
        public void onCheck(boolean state);
    }

}
