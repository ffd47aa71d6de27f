/*
 * A list row that inflates fragment_page_item into itself and binds its title, checkbox and icon
 * children with ViewInjector. It exposes setters for those children. Checkable is implemented by
 * delegating every call to the inner CheckBox, and BaseItemView by returning the row itself. Once
 * a row click listener is set, the checkbox stops taking taps, so the row listener receives them.
 */
package com.talrobex.privacy.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrobex.privacy.R;
import com.talrobex.privacy.baseadapter.BaseItemView;
import com.talrobex.privacy.ui.widget.MediaFolderView;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;

public class MediaItemView extends LinearLayout implements Checkable, BaseItemView {

    /**
     * These fields are assigned by the injectWithSource call in the constructor, so each setter
     * below depends on that call having run.
     */
    @BindView(R.id.main_title)
    private TextView mainTitleView;
    @BindView(R.id.second_title)
    private TextView secondTitleView;
    @BindView(R.id.checked)
    private CheckBox checkBox;
    @BindView(R.id.icon)
    private MediaFolderView iconView;
    @BindView(R.id.big_icon)
    private ImageView bigIconView;
    @BindView(R.id.icon_container)
    private FrameLayout iconContainer;


    public MediaItemView(Context context) {
        this(context, null);
    }

    public MediaItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // attachToRoot is true, so the layout's views become children of this LinearLayout. This
        // happens first so that the ids named in @BindView exist when the fields are bound.
        LayoutInflater.from(context).inflate(R.layout.fragment_page_item, this, true);
        ViewInjector.injectWithSource(this, this);
    }

    public void applyIconLayout() {
        // The cast requires iconContainer's parent to be a LinearLayout. Otherwise a
        // ClassCastException is thrown. The params object is changed in place: a 55 dp square with
        // a 45 dp leading margin, each converted by DensityUtils.dip2px.
        LinearLayout.LayoutParams iconLayoutParams = ((LayoutParams)iconContainer.getLayoutParams());
        iconLayoutParams.width = DensityUtils.dip2px(getContext(), 55.0F);
        iconLayoutParams.height = DensityUtils.dip2px(getContext(), 55.0F);
        iconLayoutParams.leftMargin = DensityUtils.dip2px(getContext(), 45.0F);
        // setMarginStart exists from API 17 (JELLY_BEAN_MR1). Older platforms get only leftMargin.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {

            iconLayoutParams.setMarginStart(DensityUtils.dip2px(getContext(), 45.0F));
        }
    }

    /**
     * Only the parent's context is used. The new row is not added to parent.
     */
    public static MediaItemView create(ViewGroup parent) {
        return new MediaItemView(parent.getContext());
    }


    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setBigIcon(int resId) {
        // iconView is hidden (GONE, so it takes no space) and the large ImageView is shown in its
        // place.
        iconView.setVisibility(GONE);
        bigIconView.setVisibility(VISIBLE);
        bigIconView.setImageResource(resId);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setCheckedClickListener(OnClickListener clickListener) {
        checkBox.setOnClickListener(clickListener);
    }

    /**
     * The duration text is shown as the title of the MediaFolderView icon.
     */
    public void setDuration(String title) {
        iconView.setTitle(title);
    }

    public void setIcon(int id) {
        iconView.setIcon(id);
    }

    public void setMainTitle(String mainTitle) {
        mainTitleView.setText(mainTitle);
    }

    /**
     * CompoundButton also fires this listener when the state changes through setChecked or toggle,
     * not only on user taps.
     */
    public void setOnCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * A non-clickable checkbox does not consume touches, so they reach this row's listener.
     * Passing null still leaves the checkbox non-clickable. Android's setOnClickListener makes a
     * view clickable, so calling setCheckedClickListener after this turns checkbox taps back on.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        checkBox.setClickable(false);

        super.setOnClickListener(l);
    }

    public void setSecondTitle(String secondTitle) {
        secondTitleView.setText(secondTitle);
    }

    @Override
    public void toggle() {
        // The flip goes through setChecked, so an OnCheckedChangeListener set on the checkbox
        // runs.
        checkBox.setChecked(! isChecked());
    }

    @Override
    public View getView() {
        return this;
    }
}
