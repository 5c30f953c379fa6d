/*
 * Fades the owning ContinueDialog's button. On each animation frame it writes the animated value
 * to the button's alpha and reapplies the button's selector background.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;

import com.bririlix.huetka.R;

class ButtonAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final ContinueDialog owner;

    ButtonAlphaListener(ContinueDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float value = (Float) valueAnimator.getAnimatedValue();
        owner.button.setAlpha(value);
        owner.button.setBackgroundResource(R.drawable.btn_selector_vk);
    }
}
