package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Holds the activity until the load calls back. Both overrides end the spinner.
 */
class ProfileImageListener extends b.c.a.b.f.c_2 {
    final TopUsers activity;

    ProfileImageListener(TopUsers activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        activity.onProfileImageLoaded();
    }

    @Override
    public void a(String imageUri, View view, b.c.a.b.a.b_2 failReason) {
        activity.onProfileImageLoaded();
    }
}
