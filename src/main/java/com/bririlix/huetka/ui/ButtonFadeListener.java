/*
 * Per-frame update that fades a view in, using the animated value as its alpha and giving it the
 * btn_selector_vk background.
 */
package com.bririlix.huetka.ui;

import android.animation.ValueAnimator;
import android.view.View;

import com.bririlix.huetka.R;

class ButtonFadeListener implements ValueAnimator.AnimatorUpdateListener
{
    final FollowFragment feed;
    final View view;
    final int paddingBottom;
    final int paddingLeft;

    ButtonFadeListener(FollowFragment feed, View view, int paddingLeft, int paddingBottom)
    {
        this.feed = feed;
        this.view = view;
        this.paddingLeft = paddingLeft;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        final float alpha = (Float) animation.getAnimatedValue();
        view.setAlpha(alpha);
        view.setBackgroundResource(R.drawable.btn_selector_vk);
        // Padding is set after the background because a new background can replace the view's
        // padding with the drawable's own; left and right both use paddingLeft.
        view.setPadding(paddingLeft, 0, paddingLeft, paddingBottom);

    }
}
