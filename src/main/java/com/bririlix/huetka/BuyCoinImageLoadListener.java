package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Success and failure both hide the activity's progress, so either outcome ends the wait.
 */
class BuyCoinImageLoadListener extends b.c.a.b.f.c_2 {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinImageLoadListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        buyCoinActivity.hideProgress();
    }

    @Override
    public void a(String imageUri, View view, b.c.a.b.a.b_2 failReason) {
        buyCoinActivity.hideProgress();
    }

}
