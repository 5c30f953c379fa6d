/*
 * Gates outgoing support-API and Instagram-fetcher requests on network connectivity. intercept
 * checks the network only while checkEnabled is true; a failed check clears that flag and returns
 * null in place of the connection. onRequestStart then shows a single ContinueDialog, whose
 * ConnectionRetryResetTask restores both flags.
 */
package com.bririlix.huetka;

import android.app.Activity;

import app.support.api.SupportServices;

import com.bririlix.huetka.dialog.ContinueDialog;
import com.bririlix.huetka.network.NetworkChecker;
import com.bririlix.libs.fetchig.InstagramFetcher;

import javax.net.ssl.HttpsURLConnection;

class ConnectionGuard implements SupportServices.RequestInterceptor, InstagramFetcher.ConnectionInterceptor {

    final DefaultApplication defaultApplication;

    /**
     * Cleared by a failed connectivity check and set again only by ConnectionRetryResetTask.
     */
    boolean checkEnabled;
    /**
     * Keeps onRequestStart from opening a second dialog while one is already showing.
     */
    boolean dialogShowing;

    ConnectionGuard(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
        checkEnabled = true;
        dialogShowing = false;
    }

    @Override
    public HttpsURLConnection intercept(HttpsURLConnection connection, String payload) {
        // Once the check fails, every request is blocked until the retry task re-enables it
        if (checkEnabled) {
            NetworkChecker checker = new NetworkChecker(defaultApplication.getApplicationContext());
            if (checker.isConnected()) {
                return connection;
            }
            checkEnabled = false;
        }
        return null;
    }

    @Override
    public void onRequestStart() {
        if (!checkEnabled && !dialogShowing) {
            Activity currentActivity = DefaultApplication.currentActivity.get();
            // With no current activity the flag stays false, so a later request start tries to
            // show the dialog again.
            if (currentActivity != null) {
                dialogShowing = true;
                ContinueDialog dialog = new ContinueDialog(currentActivity, new ConnectionRetryResetTask(this));
                dialog.show();
            }
        }
    }

}
