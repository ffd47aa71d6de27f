/*
 * Singleton that finds installed apps able to send mail and launches one of them with feedback
 * text and log attachments. loadMailApps asks the package manager for ACTION_SEND handlers of
 * message/rfc822 and keeps those in a fixed preferred package set or whose package ends in "mail".
 * It then moves the preferred ones to the front and keeps the result for getMailApps. sendFeedback
 * builds an ACTION_SEND_MULTIPLE intent aimed at the chosen activity, appending a device summary
 * built once in the static initializer. getMailApps returns an empty list until loadMailApps has
 * run.
 */
package com.talrobex.privacy.ui.activity.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrobex.framework.utils.AppContext;
import com.talrobex.framework.utils.AppUtils;
import com.talrobex.privacy.util.DensityUtils;
import com.talrobex.framework.utils.FileSizeUtils;
import com.talrobex.privacy.application.PrivacySpaceApplication;
import com.talrobex.privacy.base.AppConstants;
import com.talrobex.privacy.util.CpuUtils;
import com.talrobex.privacy.util.DeviceIdUtils;
import com.talrobex.privacy.util.MemoryUtil;
import com.talrobex.privacy.util.stats.StatisticsReporter;
import com.talrobex.privacy.util.storage.StorageUtils;
import com.talrobex.privacy.work.versionlink.VersionLinkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 邮件反馈
 */
public class EmailFeedback {
    // 反馈邮箱
    private static final String feedbackEmail = "contact@appmail.example";

    /**
     * Package names whose handlers are marked preferred and sorted to the front of the list.
     */
    private ArrayList<String> mailPackages = new ArrayList<String>(5);
    /**
     * Device summary appended to every feedback body; it is built once when the class loads, so it
     * holds the values read at that moment.
     */
    private static String deviceInfo;

    private EmailFeedback() {
    }

    /**
     * Double-checked locking on the volatile instance field: the first check skips the lock once
     * the instance exists, and the second check inside the lock stops two threads that both saw
     * null from each creating an instance.
     */
    public static EmailFeedback getInstance() {
        if (instance == null) {
            synchronized (EmailFeedback.class) {
                if (instance == null)
                    instance = new EmailFeedback();
            }
        }
        return instance;
    }

    static {
        // Lines end in CRLF, and leading blank lines plus a divider separate the summary from the
        // user's text. Every String.format uses Locale.ENGLISH, so numbers are written with the
        // same digits whatever the device locale.
        StringBuffer sb = new StringBuffer();
        sb.append("\r\n\r\n\r\n\r\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\r\n").
                append("For fixing problem, please keep info below:\r\n").
                append(String.format(Locale.ENGLISH, "Brand: %s\r\n", Build.BRAND)).
                append(String.format(Locale.ENGLISH, "Model: %s\r\n", Build.MODEL)).
                append(String.format(Locale.ENGLISH, "MID: %s\r\n", DeviceIdUtils.getMid())).
                append(String.format(Locale.ENGLISH, "CPU: %s Cores %s\r\n", CpuUtils.getCpuCore(), FileSizeUtils.formatFrequency(CpuUtils.getCpuFreq()))).
                append(String.format(Locale.ENGLISH, "RAM: %s\r\n", MemoryUtil.getTotalRam())).
                append(String.format(Locale.ENGLISH, "Storage: %s\r\n", FileSizeUtils.formatSize(StorageUtils.getTotalStorage(), false))).
                append(String.format(Locale.ENGLISH, "Resolution: %dx%d\r\n", DensityUtils.getScreenWidth(AppContext.getContext()), DensityUtils.getScreenHeight(AppContext.getContext()))).
                append(String.format(Locale.ENGLISH, "System Language: %s\r\n", AppConstants.language)).
                append(String.format(Locale.ENGLISH, "Country: %s\r\n", AppConstants.country)).
                append(String.format(Locale.ENGLISH, "Android Version: %s\r\n", Build.VERSION.RELEASE)).
                append(String.format(Locale.ENGLISH, "update_log: %s\r\n", VersionLinkManager.getInstance().getLinkData())).
                append(String.format(Locale.ENGLISH, "From %s %s(%s)\r\n", "Privacy Space", AppUtils.getVersionName(), AppUtils.getVersionCode()));
        deviceInfo = sb.toString();
    }

    private static volatile EmailFeedback instance;

    private ArrayList<MailAppInfo> mailApps = new ArrayList<MailAppInfo>();

    public List<MailAppInfo> getMailApps() {
        return mailApps;
    }

    /**
     * 获取邮箱应用
     */
    @SuppressWarnings("deprecation")
    public List<MailAppInfo> loadMailApps() {
        // The list is cleared and refilled in place, so a reference obtained earlier from
        // getMailApps sees the new contents.
        mailApps.clear();
        mailPackages.add("com.google.android.gm"); // Gmail
        mailPackages.add("com.microsoft.office.outlook"); // Outlook
        mailPackages.add("com.samsung.android.email.provider"); // Samsung Email
        mailPackages.add("com.yahoo.mobile.client.android.mail"); // Yahoo mail app
        mailPackages.add("ru.mail.mailapp"); // Mail.ru app
        final PackageManager pm = PrivacySpaceApplication.instance().getPackageManager();
        // Querying ACTION_SEND with the message/rfc822 type limits results to activities that
        // declare they handle mail messages.
        Intent mailIntent = new Intent(Intent.ACTION_SEND, null);
        mailIntent.setType("message/rfc822");
        List<ResolveInfo> appInfos = pm.queryIntentActivities(mailIntent, 0);

        ActivityInfo ai;
        ResolveInfo ri;
        for (int i = 0; i < appInfos.size(); i++) {
            ri = appInfos.get(i);
            boolean preferred = mailPackages.contains(ri.activityInfo.packageName);
            // A handler is kept if its package is in the preferred set or its package name ends in
            // "mail". A package ending in "mail" that is not in the set still passes, but with
            // preferred false.
            if (preferred || ri.activityInfo.packageName.endsWith("mail")) {

                // For these two packages, an activity is kept only if its class name ends with the
                // given suffix, so their other send activities are dropped.
                if (!(TextUtils.equals(ri.activityInfo.packageName, "com.tencent.androidqqmail") && !ri.activityInfo.name.endsWith("LaunchComposeMail")) &&
                        !(TextUtils.equals(ri.activityInfo.packageName, "ru.mail.mailapp") && !ri.activityInfo.name.endsWith("SharingActivity"))) {
                    MailAppInfo appInfo = new MailAppInfo();
                    appInfo.label = ri.loadLabel(pm).toString();
                    appInfo.icon = ri.loadIcon(pm);
                    ai = ri.activityInfo;
                    appInfo.packageName = ai.packageName;
                    appInfo.activityName = ai.name;
                    appInfo.compactIcon = false;
                    appInfo.preferred = preferred;
                    mailApps.add(appInfo);
                }
            }
        }
        // put preferred app in front position
        if (mailApps.size() > 1)
            Collections.sort(mailApps, new Comparator<MailAppInfo>() {

                @Override
                public int compare(MailAppInfo left, MailAppInfo right) {
                    // Collections.sort is stable and this comparator returns 0 for equal flags, so
                    // preferred apps keep their query order among themselves, and so do the rest.
                    if (left.preferred != right.preferred)
                        return left.preferred ? -1 : 1;
                    return 0;
                }
            });
        return mailApps;
    }

    /**
     * 发送邮件
     *
     * @param appInfo 邮箱应用
     * @param content 发送的内容
     */
    public void sendFeedback(MailAppInfo appInfo, String content, List<File> attachLogFilePaths) {
        // Nothing is sent if the chosen package is no longer installed when this is called.
        if (!AppUtils.isAppInstalled(appInfo.packageName)) {
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri stream
        for (File zipFileAbsolutePath : attachLogFilePaths) {
            File fileIn = zipFileAbsolutePath;
            // Missing files are skipped, so fewer attachments than paths given, or none at all,
            // may be sent.
            if (!fileIn.exists()) {
                continue;
            }
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context = PrivacySpaceApplication.instance();
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", fileIn);
            } else {
                uri = Uri.fromFile(fileIn);
            }
            uris.add(uri);
        }

        // 上报统计
        StatisticsReporter.getInstance().sendStatisticWithExtra("feedback", "feedback_by_email", appInfo.packageName, false);

        // ACTION_SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list of Uris rather than a
        // single one.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
        emailIntent.setComponent(new ComponentName(appInfo.packageName,
                appInfo.activityName));
        emailIntent.setClassName(appInfo.packageName, appInfo.activityName);
        // The device summary follows the user's text; a null content becomes the text "null"
        // through string concatenation.
        emailIntent.putExtra(Intent.EXTRA_TEXT, content + deviceInfo);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Launch failures, such as the target activity no longer existing, are caught and only
        // logged.
        try {
            PrivacySpaceApplication.instance().startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
