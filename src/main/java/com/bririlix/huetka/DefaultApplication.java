package com.bririlix.huetka;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.support.api.SupportServices;

import b.c.a.b.g_2;

import com.google.android.gms.ads.AdRequest;
import com.bririlix.huetka.CoinsManager;
import com.bririlix.libs.fetchig.InstagramFetcher;

import java.lang.ref.WeakReference;

/**
 * Holds process-wide state: the interstitial ad, the current activity and its coin listener.
 */
public class DefaultApplication extends Application {
    public static com.google.android.gms.ads.h interstitialAd;
    private final c.a.a.a.n billingManager = new c.a.a.a.n(this, new LicensePublicKeyProvider(this));
    static WeakReference<Activity> currentActivity;
    private static CoinsManager.IntCallback coinsListener;

    private static DefaultApplication instance;

    /**
     * Set in the constructor so getInstance already works before onCreate; saveCoins relies on it.
     */
    public DefaultApplication() {
        instance = this;
    }

    /**
     * The write is asynchronous via apply(), and the listener is notified at once on the calling
     * thread. The listener is null unless the last registered activity implements IntCallback.
     */
    public static void saveCoins(int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DefaultApplication.getInstance()).edit();
        editor.putInt("myCoins", value);
        editor.apply();

        if (coinsListener != null) {
            coinsListener.onResult(value);
        }
    }

    /**
     * Each call replaces the previous registration. An activity without IntCallback clears the
     * coin listener, so stale screens get no updates.
     */
    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        coinsListener = (activity instanceof CoinsManager.IntCallback) ?
                (CoinsManager.IntCallback) activity : null;
    }

    public static void initImageLoader(Context context) {
        b.c.a.b.d_2.a_2 builder = new b.c.a.b.d_2.a_2();
        builder.c(R.drawable.ic_avatar_dialog);
        builder.a(R.drawable.no_photo);
        builder.b(R.drawable.ic_avatar_dialog);
        builder.a(true);
        builder.b(true);
        builder.c(true);
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving decoded bitmap
        // memory.
        builder.a(Bitmap.Config.RGB_565);
        b.c.a.b.d_2 options = builder.a();

        g_2.a_2 builder2 = new g_2.a_2(context);
        builder2.b(5);
        builder2.c(15);
        builder2.b();
        builder2.a(new b.c.a.a.a.b.c_2());
        builder2.a(100 * 1024 * 1024);
        builder2.a(options);
        builder2.a(b.c.a.b.a.g.LIFO);

        g_2 config = builder2.a();
        b.c.a.b.e_2.c().a(config);
    }

    /**
     * interstitialAd must already exist; onCreate calls this only after creating and configuring
     * it.
     */
    final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.a(adRequest);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billingManager.a(new PlayStoreListener(this));

        InstagramFetcher.init(getApplicationContext(), new LoginLaunchTask(this));
        SupportServices.init(getApplicationContext());

        // One guard instance is shared by the hash fetch and the retry registration.
        ConnectionGuard guard = new ConnectionGuard(this);
        InstagramFetcher.fetchQueryHashes(guard);

        SupportServices.registerRetryTask(guard);

        initImageLoader(getApplicationContext());
        com.google.android.gms.ads.i.a(getApplicationContext(), getString(R.string.admob_app_id));
        interstitialAd = new com.google.android.gms.ads.h(this);
        interstitialAd.a(getString(R.string.ad_unit_id));
        interstitialAd.a(new InterstitialAdCallback(this));
        loadAd();
    }

    public c.a.a.a.n getBillingManager() {
        return billingManager;
    }

    public static DefaultApplication getInstance() {
        return instance;
    }
}
