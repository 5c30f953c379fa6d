package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Both overloads below end in showAvatar, so the activity reveals the avatar whether or not a
 * bitmap arrived.
 */
class MainImageListener extends b.c.a.b.f.c_2 {

    final MainActivity activity;

    MainImageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        activity.showAvatar();
    }

    @Override
    public void a(String imageUri, View view, b.c.a.b.a.b_2 failReason) {
        activity.showAvatar();
    }
}
