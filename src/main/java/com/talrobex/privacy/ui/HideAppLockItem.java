package com.talrobex.privacy.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

/**
 * Card with title, subtitle, icon, detail and one button, filled through bind.
 */
public class HideAppLockItem extends RelativeLayout {
    private Context context;
    TextView titleView;
    TextView subTitleView;
    TextView detailView;
    ImageView iconView;
    Button button;

    public HideAppLockItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.hide_app_icon_item, this);

        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        detailView = findViewById(R.id.tv_detail);
        iconView = findViewById(R.id.im_icon);
        button = findViewById(R.id.btn);

    }

    /**
     * Clicks reach only the button, not the whole card.
     */
    public void setButtonListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /**
     * Only the detail is parsed as HTML; title and subtitle are set as plain text.
     */
    public void bind(String title, String subTitle, String detail, Drawable icon) {
        titleView.setText(title);
        subTitleView.setText(subTitle);
        detailView.setText(Html.fromHtml(detail));
        iconView.setImageDrawable(icon);
    }
}
