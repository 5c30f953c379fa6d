/*
 * Unlocks the next and like buttons of WinOneFragment once its fade animation ends, making both
 * clickable and giving them the btn_selector_vk background.
 */
package com.bririlix.huetka.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.bririlix.huetka.R;

class FadeEndListener extends AnimatorListenerAdapter {
	final WinOneFragment owner;

	FadeEndListener(WinOneFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		owner.nextButton.setClickable(true);
		owner.likeButton.setClickable(true);
		owner.nextButton.setBackgroundResource(R.drawable.btn_selector_vk);
		owner.likeButton.setBackgroundResource(R.drawable.btn_selector_vk);
	}
}
