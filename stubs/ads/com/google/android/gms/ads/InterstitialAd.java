// Stand-in for the Google Mobile Ads interstitial: an ad loads at once and closes when shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    /** Ads shown in this JVM, for tests. */
    public static int shownCount;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
        if (!loaded && listener != null) listener.onAdFailedToLoad(1); // ERROR_CODE_INVALID_REQUEST
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shownCount++;
        // Closes at once, whereas the real SDK calls onAdClosed only when the user dismisses the
        // ad.
        if (listener != null) listener.onAdClosed();
    }
}
