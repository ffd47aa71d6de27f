/*
 * Asks the Play install referrer service for this install's referrer string and reports it to
 * StatisticsReporter, along with its utm_source channel when one is present. The work happens in
 * the listener callback after startConnection, and the connection is ended once the response code
 * has been handled. Errors in building the client or connecting are only printed.
 */
package com.talrobex.privacy.application;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.talrobex.framework.utils.AdLogUtils.Logger;
import com.talrobex.framework.utils.AppContext;
import com.talrobex.privacy.util.stats.StatisticsReporter;

public class InstallReferrerHelper {

    private static final String TAG = "InstallReferrer";


    /**
     * Returns before the referrer arrives, and nothing retries after a failure or disconnect.
     */
    public static void fetchInstallReferrer() {

        try {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AppContext.get()).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established.
                            ReferrerDetails response = null;
                            try {
                                // If this throws RemoteException, response stays null and nothing
                                // is reported for this install.
                                response = referrerClient.getInstallReferrer();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                String referrerUrl = response.getInstallReferrer();
                                Logger.debug(TAG, "installReferrer =" + referrerUrl);
                                StatisticsReporter.getInstance().sendStatisticWithExtra("app_env", "app_new_install_referrer", referrerUrl, false);
                                // The referrer is a bare query string, so prefixing "?" lets Uri
                                // parse it. For example, "utm_source=abc&utm_medium=x" gives the
                                // channel "abc".
                                Uri referrer = Uri.parse("?" + referrerUrl);
                                String channel = referrer.getQueryParameter("utm_source");
                                Logger.info(TAG, "onReceive channel " + channel);
                                if (TextUtils.isEmpty(channel)) {
                                    // A missing or empty utm_source skips the channel event. The
                                    // break leaves the switch, so endConnection below still runs.
                                    break;
                                }
                                StatisticsReporter.getInstance().sendStatisticWithExtra("app_env", "app_new_install_channel", channel, true);
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Logger.info(TAG, "API not available on the current Play Store app");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Logger.info(TAG, "Connection could not be established");
                            break;
                    }
                    // Runs after every response code, including codes with no case, so one
                    // callback releases the connection.
                    referrerClient.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
