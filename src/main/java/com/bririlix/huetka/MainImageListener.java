/*
 * Tells MainActivity to show its avatar when an image load ends, whether the load succeeded or
 * failed, so the avatar is revealed in both cases.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class MainImageListener extends SimpleImageLoadingListener {

    final MainActivity activity;

    MainImageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.showAvatar();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.showAvatar();
    }
}
