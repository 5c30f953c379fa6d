/*
 * Keeps an interstitial ad ready by asking the application to load the next one whenever an ad is
 * closed; a failed load only prints the error code.
 */
package com.bririlix.huetka;

import com.google.android.gms.ads.AdListener;

class InterstitialAdCallback extends AdListener {

    final DefaultApplication defaultApplication;

    InterstitialAdCallback(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public void onAdClosed() {
        defaultApplication.loadAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        System.out.println("AdMod INTERNAL_ERROR " + errorCode);
    }

}
