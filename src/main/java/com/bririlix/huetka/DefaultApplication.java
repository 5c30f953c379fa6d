/*
 * Sets up app-wide services when the process starts: the Billing instance, InstagramFetcher and
 * SupportServices sharing one ConnectionGuard, the image loader, mobile ads and an interstitial
 * that starts loading at once. It also keeps static state for the screen in front: a weak
 * reference to the current activity and a coin listener. saveCoins writes the balance to
 * preferences and forwards it to that listener.
 */
package com.bririlix.huetka;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.support.api.SupportServices;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bririlix.huetka.callbacks.IntCallback;
import com.bririlix.libs.fetchig.InstagramFetcher;

import org.solovyev.android.checkout.Billing;

import java.lang.ref.WeakReference;

public class DefaultApplication extends Application {
    public static InterstitialAd interstitialAd;
    /**
     * Created during field initialization with this application, and shared through
     * getBillingManager.
     */
    private final Billing billingManager = new Billing(this, new LicensePublicKeyProvider(this));
    /**
     * A weak reference, so a stored activity can still be garbage-collected after it is gone.
     */
    static WeakReference<Activity> currentActivity;
    private static IntCallback coinsListener;

    private static DefaultApplication instance;

    /**
     * instance is set when Android constructs the application, so getInstance returns it from then
     * on.
     */
    public DefaultApplication() {
        instance = this;
    }

    /**
     * Stores the balance under "myCoins" (the key BuyCoinActivity reads) with an asynchronous
     * apply. The registered listener is notified straight away, without waiting for the write.
     */
    public static void saveCoins(int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(DefaultApplication.getInstance()).edit();
        editor.putInt("myCoins", value);
        editor.apply();

        if (coinsListener != null) {
            coinsListener.onResult(value);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // An activity that is not an IntCallback clears the listener, so the previous screen stops
        // getting balance updates.
        coinsListener = (activity instanceof IntCallback) ?
                (IntCallback) activity : null;
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.ic_avatar_dialog);
        optionsBuilder.showImageForEmptyUri(R.drawable.no_photo);
        optionsBuilder.showImageOnFail(R.drawable.ic_avatar_dialog);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        configBuilder.threadPoolSize(5);
        // Allows 15% of the available app memory for the bitmap cache. The disk cache is 100 ×
        // 1024 × 1024 = 104,857,600 bytes, with MD5-named files.
        configBuilder.memoryCacheSizePercentage(15);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.diskCacheSize(100 * 1024 * 1024);
        configBuilder.defaultDisplayImageOptions(options);
        // LIFO serves the most recent display requests first.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    final void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // interstitialAd must already exist; onCreate calls this only after creating it and
        // setting its unit id.
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        billingManager.addPlayStoreListener(new PlayStoreListener(this));

        InstagramFetcher.init(getApplicationContext(), new LoginLaunchTask(this));
        SupportServices.init(getApplicationContext());

        // One guard instance intercepts the requests of both clients.
        ConnectionGuard guard = new ConnectionGuard(this);
        // Both clients get the same guard instance.
        InstagramFetcher.addInterceptor(guard);

        SupportServices.addInterceptor(guard);

        // The image loader is initialized here so it is ready before any activity calls
        // ImageLoader.getInstance().displayImage.
        initImageLoader(getApplicationContext());
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.setAdListener(new InterstitialAdCallback(this));
        loadAd();
    }

    public Billing getBillingManager() {
        return billingManager;
    }

    public static DefaultApplication getInstance() {
        return instance;
    }
}
