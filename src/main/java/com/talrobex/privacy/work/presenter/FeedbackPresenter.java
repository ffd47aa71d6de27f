/*
 * Gathers user feedback and delivers it in one of two ways: by uploading it to the server, or by
 * handing it to an email app. It also opens external community pages. Delivery starts at
 * sendFeedback. With no mail app found it falls back to saveFeedback, which builds a JSON list of
 * monitored user files on a background task and then uploads it with the message. With one mail
 * app it builds attachment files and sends them at once. With several it asks the view to show a
 * chooser, and the user's pick comes back through submitFeedback(MailAppInfo, String). A
 * successful upload that returns a record id also starts log syncing for that id.
 */
package com.talrobex.privacy.work.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.talrobex.framework.utils.FileExtensionUtils;
import com.talrobex.framework.utils.ThreadUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.BasePresenter;
import com.talrobex.privacy.bean.FeedbackResponse;
import com.talrobex.privacy.service.SyncLogService;
import com.talrobex.privacy.ui.activity.feedback.EmailFeedback;
import com.talrobex.privacy.ui.activity.feedback.MailAppInfo;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.work.appconfig.PrivacySettings;
import com.talrobex.privacy.work.browser.BackgroundTask;
import com.talrobex.privacy.work.browser.GsonUtils;
import com.talrobex.privacy.work.browser.ServerTalkHelper;
import com.talrobex.privacy.work.browser.UserFileMonitor;
import com.talrobex.privacy.work.contract.FeedbackContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter extends BasePresenter<FeedbackContract.FeedbackView> implements FeedbackContract.Presenter {


    @Override
    public void saveFeedback(final String email, final String content) {
        // The user-file list is serialised off the calling thread; process receives the JSON text
        // once the task hands it over through runAsync.
        ThreadUtils.execute(new FeedbackTextTask() {
            @Override
            public void process(String text) {
                submitFeedback(email, content, text);
            }
        });
    }

    @Override
    public void openFeedbackEmail(Context context) {
        StatisticsReporter.getInstance().sendStatistic("feedback", "join_google_plus_click", false);
        // A specific app package is preferred for this link; if that package is absent, the same
        // intent is started with no package so any handler can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/feedback"));
        try {
            // getPackageInfo throws NameNotFoundException when the package is missing, which leads
            // to the unrestricted start in the catch block.
            context.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
            intent.setPackage("com.google.android.apps.plus");
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
            context.startActivity(intent);
        } catch (Exception e) {
            // Any other failure, such as no activity able to handle the intent, is only printed,
            // so the tap has no visible effect.
            e.printStackTrace();
        }
    }

    @Override
    public void setFeedbackEmail(String email) {
        PrivacySettings.setFeedbackEmail(email);
    }

    @Override
    public String getFeedbackEmail() {
        String email = PrivacySettings.getFeedbackEmail();
        // When no feedback email has been stored (null or empty), the retrieve email is returned
        // instead.
        return TextUtils.isEmpty(email) ? PrivacySettings.getRetrieveEmail() : email;
    }

    /**
     * The upload callbacks recheck getView() because the view may be gone by the time the server
     * answers.
     */
    private void submitFeedback(String email, String content, String text) {
        StatisticsReporter.getInstance().sendStatistic("feedback", "self_feedback_click", false);
        if (getView() != null) {
            getView().showProgressDialog();
        }
        ServerTalkHelper.uploadUserFeedback(email, content, text, new ServerTalkHelper.FeedbackCallback<FeedbackResponse>() {
            @Override
            public void onSuccess(final FeedbackResponse result) {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                    getView().onFeedbackSuccess();
                }
                // Log syncing starts only for a successful response that carries data, and only
                // while a context is still available; the record id is passed as a string.
                if (result != null && result.isSuccess() && result.getData() != null && getContext() != null) {
                    SyncLogService.Companion.start(getContext(), String.valueOf(result.getData().getId()));
                }
            }

            @Override
            public void onFailure(int code, Exception e) {
                if (getView() != null) {
                    getView().dismissProgressDialog();
                    // The view receives an empty message; the failure code and exception are not
                    // passed on.
                    getView().onFeedbackFailure("");
                }
            }
        });
        // This event is sent right after the upload is started, not after it completes.
        StatisticsReporter.getInstance().sendStatistic("feedback", "feedback_submit", false);
    }

    @Override
    public void sendFeedback(final String email, final String content) {
        final List<MailAppInfo> mailApps = EmailFeedback.getInstance().loadMailApps();
        // A null list and an empty list are treated alike and both fall back to the server upload.
        if (mailApps == null || mailApps.size() == 0) {
            saveFeedback(email, content);
        } else if (mailApps.size() == 1) {
            ThreadUtils.execute(new FeedbackFilesTask() {
                @Override
                public void process(List<File> files) {
                    EmailFeedback.getInstance().sendFeedback(mailApps.get(0), content, files);
                }
            });

        } else {
            // With two or more mail apps the choice is left to the user, and nothing is sent until
            // submitFeedback(MailAppInfo, String) is called.
            if (getView() != null)
                getView().showFeedbackDialog();
        }
    }

    @Override
    public void submitFeedback(final MailAppInfo mailApp, final String content) {
        // A null pick is ignored silently.
        if (mailApp == null) return;
        ThreadUtils.execute(new FeedbackFilesTask() {
            @Override
            public void process(List<File> files) {
                EmailFeedback.getInstance().sendFeedback(mailApp, content, files);
            }
        });
    }

    /**
     * start site facebook activity for gz.
     */
    @Override
    public void startFeedbackActivity(Context context) {
        StatisticsReporter.getInstance().sendStatistic("feedback", "gz_feedback_click", false);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setData(Uri.parse("fb://page/000000000000000"));
            // The deep link is used only when some activity resolves it; an installed app that
            // cannot handle it still leads to the web page.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos == null || resolveInfos.size() <= 0) {
                intent.setData(Uri.parse("https://social.example/feedback"));
                context.startActivity(intent);
            } else {
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
            intent.setData(Uri.parse("https://social.example/feedback"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Base task for the server path: it only produces the JSON text and leaves its use to process.
     */
    abstract static class FeedbackTextTask extends BackgroundTask<String> {
        @Override
        public void run() {
            String fileText = GsonUtils.toJson(UserFileMonitor.getFiles());
            runAsync(fileText);
        }
    }

    abstract static class FeedbackFilesTask extends BackgroundTask<List<File>> {
        @Override
        public void run() {
            String fileText = GsonUtils.toJson(UserFileMonitor.getFiles());
            // The JSON is written under a fixed name in the external cache dir, and any earlier
            // copy is deleted first, so the attachment holds only the current list.
            File fileCopy = new File(PrivacySpaceApplication.context().getExternalCacheDir(), "dont_remove_me_feedback.txt");
            if (fileCopy.exists()) {
                fileCopy.delete();
            }
            FileExtensionUtils.writeToFile(fileText, fileCopy);
            List<File> files = new ArrayList<>();
            files.add(fileCopy);
            String loganPath = com.dianping.logan.Logan.packLogFiles();
            // The file at the path from packLogFiles() is attached only when that path is
            // non-empty.
            if (!TextUtils.isEmpty(loganPath)) {
                files.add(new File(loganPath));
            }
            runAsync(files);
        }
    }
}
