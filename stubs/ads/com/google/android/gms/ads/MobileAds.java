// Stand-in for the Google Mobile Ads entry point (the ads SDK is not served here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // Only stores the id, whereas the real SDK starts up here.
        appId = applicationId;
    }
}
