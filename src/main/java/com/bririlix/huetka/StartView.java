package com.bririlix.huetka;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose address the intent carries in the extra "url".
 */
public class StartView extends AppCompatActivity {
    private WebView webView;
    private FullScreenChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        HostView hostView = new HostView(this);
        setContentView(hostView);
        // A sibling of hostView, so it stays visible while the chrome client hides hostView.
        addContentView(hostView.getFullScreenVideoLayout(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView = hostView.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        chromeClient = new FullScreenChromeClient(this, hostView);
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (chromeClient.fullScreenView != null) {
            chromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else super.onBackPressed();
    }
}
