package com.bririlix.huetka;

class InterstitialAdCallback extends com.google.android.gms.ads.AdListener {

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
