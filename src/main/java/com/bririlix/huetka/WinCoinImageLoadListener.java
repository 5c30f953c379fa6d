/*
 * Tells the win-coin activity that its profile image has finished loading. It calls
 * onProfileImageLoaded on both success and failure, so a failed load is reported the same way as a
 * completed one.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WinCoinImageLoadListener extends SimpleImageLoadingListener {

    final WinCoinActivity winCoinActivity;

    WinCoinImageLoadListener(WinCoinActivity winCoinActivity) {
        this.winCoinActivity = winCoinActivity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        winCoinActivity.onProfileImageLoaded();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        winCoinActivity.onProfileImageLoaded();
    }

}
