package com.talrobex.privacy.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

public class ReplaceIconItem extends RelativeLayout {
    private Context context;
    String text;
    int iconResId;
    TextView textView;
    CheckBox checkBox;
    boolean checked;

    public ReplaceIconItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplaceIconItemAttrs);
        text = typedArray.getString(R.styleable.ReplaceIconItemAttrs_label);
        // The icon falls back to icon_calculator when the attribute is not set.
        iconResId = typedArray.getResourceId(R.styleable.ReplaceIconItemAttrs_src, R.mipmap.icon_calculator);
        checked = typedArray.getBoolean(R.styleable.ReplaceIconItemAttrs_checked, false);
        // Recycled before inflating; the values needed later are already copied into fields.
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.replace_icon_item, this);

        textView = findViewById(R.id.tv_text);
        checkBox = findViewById(R.id.checkbox);
        checkBox.setChecked(checked);
        textView.setText(text);
        Drawable drawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables draws nothing without bounds, so the icon's own minimum size is set
        // before placing it above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public void setViewListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
