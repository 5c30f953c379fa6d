/*
 * Follows the WinOneFragment avatar load. It shows the progress bar while loading, and on success
 * or failure alike it hides the bar and calls revealItem, so the item is revealed even when the
 * image fails.
 */
package com.bririlix.huetka.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ProfileImageListener extends SimpleImageLoadingListener {
	final WinOneFragment owner;

	ProfileImageListener(WinOneFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onLoadingStarted(String url, View view) {
		owner.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		owner.progressBar.setVisibility(View.GONE);
		owner.revealItem();
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason reason) {
		owner.progressBar.setVisibility(View.GONE);
		owner.revealItem();
	}
}
