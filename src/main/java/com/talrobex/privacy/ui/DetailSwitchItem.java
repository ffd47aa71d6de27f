package com.talrobex.privacy.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

/**
 * Row with title, detail and a checkbox; callers reach the checkbox through getCheckBox to read or
 * set its state.
 */
public class DetailSwitchItem extends RelativeLayout {
    private Context context;
    TextView titleView;
    TextView detailView;
    CheckBox checkBox;

    public DetailSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.detail_switch_item, this);

        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        checkBox = findViewById(R.id.checkbox);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * The listener is attached to the whole row, not to the checkbox.
     */
    public void setViewListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setTitleAndDetail(String title, String detail) {
        titleView.setText(title);
        detailView.setText(detail);
    }
}
