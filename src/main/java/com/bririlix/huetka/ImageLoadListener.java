/*
 * Makes OrderActivity show its avatar once an image load either finishes or fails. A cancelled
 * load keeps the no-op behaviour inherited from SimpleImageLoadingListener.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ImageLoadListener extends SimpleImageLoadingListener {
    final OrderActivity activity;

    ImageLoadListener(OrderActivity activity) {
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
