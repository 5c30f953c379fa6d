/*
 * Hides the about screen's progress bar once an image load ends. It does this for both a completed
 * and a failed load, so a failed download does not leave the bar visible. Other loading events
 * keep the base class's default handling.
 */
package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class AboutImageLoadListener extends SimpleImageLoadingListener {

    final AboutProgram aboutProgram;

    AboutImageLoadListener(AboutProgram aboutProgram) {
        this.aboutProgram = aboutProgram;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        aboutProgram.hideProgressBar();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        aboutProgram.hideProgressBar();
    }

}
