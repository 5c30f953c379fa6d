/*
 * Shows the site's login page, or a challenge page, in a WebView with JavaScript and DOM storage
 * enabled; page events go to LoginWebViewClient. When the intent carries both a challenge URL and
 * a cookie string, those cookies are set in the shared CookieManager before that URL loads.
 */
package com.bririlix.libs.fetchig;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LoginActivity extends AppCompatActivity {
    private final String domain = "instagram.com";
    private final String baseUrl = "https://www." + domain + "/";
    private final String loginUrl = baseUrl + "accounts/login/";
    /**
     * twoFactorUrl begins with loginUrl, so a two-factor page also passes isLoginUrl.
     */
    private final String twoFactorUrl = loginUrl + "two_factor";
    // Note: This can appear as either of the urls
    private final String oneTapUrl = baseUrl + "accounts/onetap/?next=%2F";
    private final String challengeUrl = baseUrl + "challenge/";
    CookieManager cookieManager;
    SharedPreferences preferences;
    /**
     * Set to true only when onCreate injects challenge cookies.
     */
    boolean cookiesSet = false;
    boolean loginStarted;
    private final WebViewClient webViewClient = new LoginWebViewClient(this);

    private boolean isChallengeUrl(String url) {
        return url.startsWith(challengeUrl);
    }

    private boolean isLoginUrl(String url) {
        return url.startsWith(loginUrl);
    }

    /**
     * Matches the one-tap page or any URL ending in the site root, such as the home page reached
     * after login.
     */
    final boolean isOneTapUrl(String url) {
        return url.startsWith(oneTapUrl) || url.endsWith(baseUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetchig_activity_login);
        WebView webView = findViewById(R.id.web);
        // Reads the library's stored context, so InstagramFetcher.init must have run first.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(InstagramFetcher.getContext());
        cookieManager = CookieManager.getInstance();
        String challengeUrl;
        String cookies;
        challengeUrl = getIntent().getStringExtra("challenge_url");
        cookies = getIntent().getStringExtra("challenge_cookies");
        if (webView != null) {
            System.err.println("Got data: " + (cookies != null));
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            if (cookies != null && challengeUrl != null) {
                // The extra holds space-separated csrftoken, mid and rur values in that order and
                // needs at least three parts. For example, "a b c" sets csrftoken=a, mid=b and
                // rur=c, each with path /.
                String[] cookieParts = cookies.split(" ");
                String csrfToken = cookieParts[0];
                String mid = cookieParts[1];
                String rur = cookieParts[2];
                cookieManager.setCookie("www." + domain,
                        "csrftoken=" + csrfToken + "; path=/");
                if (mid != null)
                    cookieManager.setCookie("www." + domain,
                            "mid=" + mid + "; path=/");
                // A fixed mcd cookie is set along with the values from the extra.
                cookieManager.setCookie("www." + domain,
                        "mcd=3" + "; path=/");
                if (rur != null)
                    cookieManager.setCookie("www." + domain,
                            "rur=" + rur + "; path=/");
                System.out.println(challengeUrl);
                cookiesSet = true;
                System.err.println("Cookies set. Starting " + challengeUrl);
            } else {
                System.err.println("Starting standart login url");
                // Without both extras the standard login page loads and cookiesSet stays false.
                challengeUrl = loginUrl;
            }

            webView.loadUrl(challengeUrl);
        }
    }
}
