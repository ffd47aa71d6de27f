package com.talrobex.privacy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * E-mail input that offers the common mail domains after the typed name, e.g. "tom" or "tom@g"
 * suggests "tom@gmail.com".
 */
public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final String[] DOMAINS = {"@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com", "@icloud.com"};

    private final ArrayAdapter<String> mAdapter;

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line);
        setAdapter(mAdapter);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // The suggestions are the typed name with each domain; the adapter keeps those that start
        // with the whole input.
        String input = text.toString();
        int at = input.indexOf('@');
        String name = at < 0 ? input : input.substring(0, at);
        mAdapter.clear();
        if (name.length() > 0) {
            for (String domain : DOMAINS) {
                mAdapter.add(name + domain);
            }
        }
        super.performFiltering(text, keyCode);
    }
}
