/*
 * Shows a bottom-anchored, full-width dialog that pages through mail apps with an indicator. The
 * constructor sets up the window, injects the views and loads the apps from EmailFeedback once. A
 * tap on an app resolves its MailAppInfo and passes it to the registered FeedbackItemListener.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.talrobex.privacy.R;
import com.talrobex.privacy.ui.activity.feedback.anim.SelectAnimation;
import com.talrobex.privacy.ui.widget.PageIndicator;
import com.talrobex.privacy.util.inject.BindView;
import com.talrobex.privacy.util.inject.ViewInjector;

public class FeedbackDialog extends Dialog {

    @BindView(R.id.view_pager)
    ViewPager pagerView;

    @BindView(R.id.indicator)
    PageIndicator indicator;

    private FeedbackPagerAdapter pagerAdapter;
    private FeedbackItemListener itemListener;

    /**
     * initWindow runs in the constructor, so the content and pager are ready before the first
     * show().
     */
    public FeedbackDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        initWindow();
    }

    private void bindPager() {
        if (null == pagerAdapter) {
            pagerAdapter = new FeedbackPagerAdapter(getContext());
            pagerAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from the clicked AdapterView's own adapter; with no listener
                    // registered, the tap is ignored.
                    MailAppInfo appInfo = (MailAppInfo) parent.getAdapter().getItem(position);
                    if (null != itemListener) {
                        itemListener.onItemClick(appInfo);
                    }
                }
            });
        }
        pagerView.setAdapter(pagerAdapter);
        // The indicator is attached after the adapter is set, and refreshCount follows changeData
        // so the page count matches the loaded mail apps.
        indicator.setIsSnap(true).setSelectAnimClass(SelectAnimation.class).setViewPager(pagerView);
        pagerAdapter.changeData(EmailFeedback.getInstance().getMailApps());
        indicator.refreshCount();
    }

    public void setItemListener(FeedbackItemListener listener) {
        if (null != itemListener) {
            itemListener = null;
        }
        // Only one listener is kept; a new one replaces the previous.
        this.itemListener = listener;
    }

    private void initWindow() {
        // requestFeature must come before setContentView; Android throws if a window feature is
        // requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        // Injection needs the content view already set, so the bound views can be found.
        ViewInjector.inject(this);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Runs last because it uses pagerView and indicator, which exist only after injection.
        bindPager();
    }

    public interface FeedbackItemListener {
        void onItemClick(MailAppInfo appInfo);
    }
}
