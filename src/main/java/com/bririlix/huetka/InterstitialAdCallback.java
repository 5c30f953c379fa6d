package com.bririlix.huetka;

class InterstitialAdCallback extends com.google.android.gms.ads.a_2 {

    final DefaultApplication defaultApplication;

    InterstitialAdCallback(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public void a() {
        defaultApplication.loadAd();
    }

    @Override
    public void a(int errorCode) {
        System.out.println("AdMod INTERNAL_ERROR " + errorCode);
    }

}
