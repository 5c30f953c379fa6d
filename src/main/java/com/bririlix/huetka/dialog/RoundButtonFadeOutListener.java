/*
 * Sets the given view's alpha to each value the animator produces and reapplies the round button
 * background on every frame. It is created with an OrderDialog owner and the view to animate.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import com.bririlix.huetka.R;

class RoundButtonFadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderDialog owner;
    final View view;

    RoundButtonFadeOutListener(OrderDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        view.setAlpha(value);
        view.setBackgroundResource(R.drawable.button_round);
    }
}
