/*
 * On each frame of a float ValueAnimator, applies the animated value as alpha to WinOneFragment's
 * next button, like button and avatar, so all three fade together.
 */
package com.bririlix.huetka.ui;

import android.animation.ValueAnimator;

class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final WinOneFragment owner;

	FadeUpdateListener(WinOneFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		owner.nextButton.setAlpha((Float) animation.getAnimatedValue());
		owner.likeButton.setAlpha((Float) animation.getAnimatedValue());
		owner.avatarView.setAlpha((Float) animation.getAnimatedValue());
	}
}
