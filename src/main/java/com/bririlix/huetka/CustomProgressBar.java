/*
 * Draws an indeterminate progress bar as a FrameLayout holding one ImageView, whose horizontally
 * tiled bitmap slides right in an endless linear loop. setBackgroundAsTile must run before start,
 * because it builds the animation from the bitmap's width.
 */
package com.bririlix.huetka;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CustomProgressBar extends FrameLayout {
    /**
     * The field initializer runs after the FrameLayout constructor, so getContext() already
     * returns the view's context here.
     */
    private ImageView image = new ImageView(getContext());
    private TranslateAnimation animation;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        image.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(image);
    }

    private void setupAnimation(int width) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)image.getLayoutParams();
        if (layoutParams != null) {
            // Pulls the image left by one tile width, so the slide begins with a full tile already
            // off screen.
            layoutParams.setMargins(-width, 0, 0, 0);
        }

        // For a 40 px tile, the image is offset by -40 and slides from 0 to 37 px every 4000 ms,
        // repeating forever.
        animation = new TranslateAnimation(0.0f, width - 3, 0.0f, 0.0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(4000);
        animation.setRepeatCount(Animation.INFINITE);
    }

    public void start() {
        image.startAnimation(animation);
    }

    public void setBackgroundAsTile(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Only the X axis repeats, so the tile fills the width while keeping its own height.
        drawable.setTileModeX(Shader.TileMode.REPEAT);

        // The animation is rebuilt from this bitmap's width each time a tile is set.
        setupAnimation(bitmap.getWidth());
        image.setBackgroundDrawable(drawable);
    }
}
