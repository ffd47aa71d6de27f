package com.talrobex.privacy.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrobex.privacy.R;

import java.util.Locale;

public class HideAppIconTipsView extends RelativeLayout {

    private Context context;
    TextView firstTipView;
    TextView secondTipView;
    Button knowButton;

    public HideAppIconTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.hide_app_icon_tips, this);

        firstTipView = findViewById(R.id.tv_start_applock_method1);
        secondTipView = findViewById(R.id.tv_start_applock_method2);
        knowButton = findViewById(R.id.btn_i_know);

        // The first tip's format string takes this URL as its argument; Locale.US keeps formatting
        // independent of the device locale.
        String url = "https://" + this.getResources().getString(R.string.domobile_com);
        String needReplace = context.getString(R.string.start_applock_method1);
        String replacedText = String.format(Locale.US, needReplace, url);
        // Both tips are parsed with Html.fromHtml, so markup in the string resources is rendered
        // rather than shown as text.
        firstTipView.setText(Html.fromHtml(replacedText));

        secondTipView.setText(Html.fromHtml(context.getString(R.string.start_applock_method2)));
    }

    public void setBtnKnowListener(OnClickListener listener) {
        knowButton.setOnClickListener(listener);
    }
}
