/*
 * Text field that tracks its focus and forwards every text change and focus change to one optional
 * SearchListener. Both kinds of event update two flags: IsFcuse mirrors focus, and mRefresh, read
 * through isShowRefresh, is true whenever the field lacks focus. updateIconClear, called from
 * outside, puts the clear drawable at the end of the row only while the field has both text and
 * focus.
 */
package com.talrobex.privacy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.talrobex.privacy.R;

public class CustomEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private static final int ICON_CLOSE = R.drawable.browser_close;
    private final float coefficient = 1.5f;
    private boolean IsFcuse = false;
    private boolean canClick = false;
    private boolean mRefresh = false;
    private Drawable drawableClear;
    private SearchListener msearchInterface;

    public CustomEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        // The first attribute of the CustomEditText styleable picks the clear icon, defaulting to
        // browser_close. Bounds are set explicitly because setCompoundDrawables draws with the
        // bounds it is given rather than intrinsic ones.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int drawableClearR = typedArray.getResourceId(0, ICON_CLOSE);
        drawableClear = getResources().getDrawable(drawableClearR);
        drawableClear.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.icon_width_height), getResources().getDimensionPixelSize(R.dimen.icon_width_height));

        typedArray.recycle();

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // An edit made while unfocused, such as a programmatic setText, marks the field as
                // needing refresh; edits while focused clear the flag.
                mRefresh = !IsFcuse;
                if (msearchInterface != null) {
                    msearchInterface.onQueryChanged(s.toString());
                }
            }
        });
        this.setOnFocusChangeListener(this);
    }

    public boolean isFcuse() {
        return IsFcuse;
    }

    public boolean isShowRefresh() {
        return this.mRefresh;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        IsFcuse = hasFocus;
        // Losing focus sets the refresh flag and gaining focus clears it, before the listener
        // hears of the change.
        mRefresh = !hasFocus;
        if (msearchInterface != null) {
            msearchInterface.onFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setSearchInterface(SearchListener searchInterface) {
        msearchInterface = searchInterface;
    }

    public void updateIconClear() {
        Drawable[] drawables = this.getCompoundDrawables();
        // Compound drawables are indexed left, top, right, bottom, and only the right slot changes
        // here. With empty text neither branch runs, so whichever end drawable was last set stays.
        if (this.length() > 0 && this.IsFcuse) {
            this.setCompoundDrawablePadding(10);
            this.setCompoundDrawables(drawables[0], drawables[1], drawableClear, drawables[3]);
        } else if (this.length() > 0) {
            this.setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
        }
    }

    public interface SearchListener {
        void onQueryChanged(String query);

        void onFocusChanged(boolean isChange);
    }
}
