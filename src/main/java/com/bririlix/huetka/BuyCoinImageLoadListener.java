/*
 * Ends the buy screen's progress indicator when an image load finishes. It calls hideProgress on
 * both completion and failure, so a failed load leaves no indicator behind. Other loading events
 * use the base class defaults.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BuyCoinImageLoadListener extends SimpleImageLoadingListener {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinImageLoadListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        buyCoinActivity.hideProgress();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        buyCoinActivity.hideProgress();
    }

}
