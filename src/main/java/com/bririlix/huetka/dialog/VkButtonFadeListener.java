/*
 * Drives a view's fade for FollowOrderDialog's cancel button during the 0 to 1, 200 ms animation.
 * Each frame writes the animated value to the view's alpha and reapplies the btn_selector_vk
 * background.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;
import android.view.View;

import com.bririlix.huetka.R;

class VkButtonFadeListener implements ValueAnimator.AnimatorUpdateListener {
    final FollowOrderDialog owner;
    final View view;

    VkButtonFadeListener(FollowOrderDialog owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        view.setAlpha(value);
        view.setBackgroundResource(R.drawable.btn_selector_vk);
    }
}
