package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Success and failure both call showAvatar, so the loading state ends either way.
 */
class ImageLoadListener extends b.c.a.b.f.c_2 {
    final OrderActivity activity;

    ImageLoadListener(OrderActivity activity) {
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
