/*
 * Watches the sign-in WebView for the first one-tap page that finishes while a sessionid cookie is
 * present. It then saves the cookie string and the WebView's user agent to the activity's
 * preferences, launches the next activity and closes the sign-in. The activity's loginStarted flag
 * makes sure this runs only once.
 */
package com.bririlix.libs.fetchig;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the sign-in pages in the WebView. Once a page of the signed-in site finishes loading,
 * stores the session's cookies and the user agent and moves on to the next activity.
 */
final class LoginWebViewClient extends WebViewClient {
    final LoginActivity activity;

    LoginWebViewClient(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every link itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (activity.loginStarted || !activity.isOneTapUrl(url))
            return;
        String cookies = CookieManager.getInstance().getCookie("https://www.instagram.com/");
        // Without a session cookie the user is not signed in yet.
        if (cookies == null || !cookies.contains("sessionid="))
            return;
        // Set before saving and launching, so any later onPageFinished for this activity returns
        // early.
        activity.loginStarted = true;
        activity.preferences.edit()
                .putString("cookies", cookies)
                .putString("user_agent", view.getSettings().getUserAgentString())
                .apply();
        InstagramFetcher.launchNextActivity(activity);
        activity.finish();
    }
}
