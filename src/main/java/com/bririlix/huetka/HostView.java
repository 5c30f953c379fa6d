package com.bririlix.huetka;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Holds StartView's WebView, and the layout FullScreenChromeClient fills with full-screen video
 * while it hides this view. That layout is not a child of this view; StartView places it.
 */
public class HostView extends FrameLayout {
    private final WebView webView;
    private final FrameLayout fullScreenVideoLayout;

    public HostView(Context context) {
        super(context);
        webView = new WebView(context);
        addView(webView);
        fullScreenVideoLayout = new FrameLayout(context);
        fullScreenVideoLayout.setBackgroundColor(Color.BLACK);
        fullScreenVideoLayout.setVisibility(GONE);
    }

    public WebView getWebView() {
        return webView;
    }

    public FrameLayout getFullScreenVideoLayout() {
        return fullScreenVideoLayout;
    }
}
