/*
 * Tells the top users screen that its drawer header profile image has finished loading, whatever
 * the outcome.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ProfileImageListener extends SimpleImageLoadingListener {
    final TopUsers activity;

    ProfileImageListener(TopUsers activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.onProfileImageLoaded();
    }

    /**
     * A failure calls the same method as success, so the header progress bar is hidden and the
     * image view shown even when no picture loaded.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.onProfileImageLoaded();
    }
}
