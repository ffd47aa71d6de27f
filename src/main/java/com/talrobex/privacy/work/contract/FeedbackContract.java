/*
 * FeedbackView also extends View.OnClickListener and FeedbackDialog.FeedbackItemListener, so one
 * object receives both clicks and the feedback dialog's item events. The presenter stores the
 * feedback email, sends or saves feedback, and opens mail apps through MailAppInfo. Progress show
 * and dismiss are declared beside the success and failure callbacks. Failure also carries an info
 * string.
 */
package com.talrobex.privacy.work.contract;

import android.content.Context;
import android.view.View;

import com.talrobex.privacy.base.BaseView;
import com.talrobex.privacy.ui.activity.feedback.FeedbackDialog;
import com.talrobex.privacy.ui.activity.feedback.MailAppInfo;

public interface FeedbackContract {


    interface FeedbackView extends BaseView, View.OnClickListener, FeedbackDialog.FeedbackItemListener {

        void showFeedbackDialog();

        void showProgressDialog();

        void dismissProgressDialog();

        void onFeedbackSuccess();

        void onFeedbackFailure(String info);

    }

    interface Presenter{
        void setFeedbackEmail(String email);

        void openFeedbackEmail(Context context);

        void sendFeedback(String email, String feedback);

        void startFeedbackActivity(Context context);

        void submitFeedback(MailAppInfo mailAppInfo, String email);

        void saveFeedback(String email, String feedback);

        String getFeedbackEmail();
    }

}
