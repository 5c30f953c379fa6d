package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Success and failure both call onProfileImageLoaded, so the activity reacts the same either way.
 */
class WinCoinImageLoadListener extends b.c.a.b.f.c_2 {

    final WinCoinActivity winCoinActivity;

    WinCoinImageLoadListener(WinCoinActivity winCoinActivity) {
        this.winCoinActivity = winCoinActivity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        winCoinActivity.onProfileImageLoaded();
    }

    @Override
    public void a(String imageUri, View view, b.c.a.b.a.b_2 failReason) {
        winCoinActivity.onProfileImageLoaded();
    }

}
