package com.bririlix.huetka;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Success and failure both hide the progress bar, so a failed load still ends it.
 */
class AboutImageLoadListener extends b.c.a.b.f.c_2 {

    final AboutProgram aboutProgram;

    AboutImageLoadListener(AboutProgram aboutProgram) {
        this.aboutProgram = aboutProgram;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        aboutProgram.hideProgressBar();
    }

    @Override
    public void a(String imageUri, View view, b.c.a.b.a.b_2 failReason) {
        aboutProgram.hideProgressBar();
    }

}
