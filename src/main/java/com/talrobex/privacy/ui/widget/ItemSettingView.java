/*
 * A reusable settings row with a title, description, center title and left and right icons, built
 * from an inflated layout. initView reads the ItemSettingView XML attributes and passes each one
 * through its setter, so XML and code follow the same visibility rules. Subclasses extend the row
 * by overriding initView and using the protected views.
 */
package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.talrobex.privacy.R;

public class ItemSettingView extends RelativeLayout {

    protected TextView titleView;
    protected TextView descView;
    protected ImageView rightIconView;
    protected TextView centerTitleView;
    protected ImageView leftIconView;

    public ItemSettingView(Context context) {
        this(context, null);
    }

    public ItemSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers; overrides should call this first so the views exist.
     */
    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_item_setting, this);
        titleView = findViewById(R.id.tv_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        rightIconView = findViewById(R.id.iv_right);
        leftIconView = findViewById(R.id.iv_left);
        centerTitleView = (TextView) findViewById(R.id.tv_center_title);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingView);
            setTitle(typedArray.getString(R.styleable.ItemSettingView_itemTitle));
            // setCenterTitle shows the center view whatever the text, so every row created with
            // attributes has it visible.
            setCenterTitle(typedArray.getString(R.styleable.ItemSettingView_centerTitle));
            setDesc(typedArray.getString(R.styleable.ItemSettingView_desc));
            setRightIcon(typedArray.getDrawable(R.styleable.ItemSettingView_rightIcon));
            setLeftIcon(typedArray.getDrawable(R.styleable.ItemSettingView_leftIcon));
            // -1 marks a missing color attribute, which setCenterTitleColor ignores; the value is
            // a color resource id, not a color.
            setCenterTitleColor(typedArray.getResourceId(R.styleable.ItemSettingView_centerTitleColor, -1));
            typedArray.recycle();
        }
    }

    public void setCenterTitle(CharSequence title) {
        centerTitleView.setVisibility(View.VISIBLE);
        centerTitleView.setText(title);
    }

    public void setCenterTitleColor(int colorId) {
        if (colorId != -1) {
            centerTitleView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void setDesc(@StringRes int descId) {
        setDesc(getContext().getResources().getText(descId));
    }

    /**
     * Null or empty text hides the description; any other text shows it.
     */
    public void setDesc(CharSequence desc) {
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }
    }

    /**
     * Only enabling sets the title color; disabling leaves it as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
        }

    }

    /**
     * A null drawable leaves the left icon as the layout set it.
     */
    public void setLeftIcon(Drawable iconDrawable) {
        if (iconDrawable != null) {
            leftIconView.setVisibility(VISIBLE);
            leftIconView.setImageDrawable(iconDrawable);
        }
    }

    public void setRightIcon(@DrawableRes int resId) {
        setRightIcon(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Accepts null, which clears the right icon; setRightIcon(int) passes whatever drawable the
     * resource yields.
     */
    public void setRightIcon(Drawable iconDrawable) {
        rightIconView.setImageDrawable(iconDrawable);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getContext().getResources().getText(titleId));
    }
}
