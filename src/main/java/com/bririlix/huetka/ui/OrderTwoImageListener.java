/*
 * Image-loader listener for OrderTwoFragment's single card. It shows the spinner while the profile
 * picture loads, then sets the user name, hides the spinner, shows the card and draws the order's
 * progress text and bar.
 */
package com.bririlix.huetka.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.support.api.model.OrderTwoItem;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.bririlix.huetka.R;

/**
 * Fills the single order card once the saved profile picture loads or fails. Until then the card
 * stays hidden by hideNoOrders.
 */
class OrderTwoImageListener extends SimpleImageLoadingListener {
	final OrderTwoItem order;
	final OrderTwoFragment fragment;

	OrderTwoImageListener(OrderTwoFragment fragment, OrderTwoItem order) {
		this.fragment = fragment;
		this.order = order;
	}

	@Override
	public void onLoadingStarted(String url, View view) {
		fragment.itemHolder.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		fragment.itemHolder.userNameText.setText(fragment.userName);
		fragment.itemHolder.loadingBar.setVisibility(View.GONE);
		fragment.itemHolder.detailsCard.setVisibility(View.VISIBLE);
		int total = order.getTotal();
		// For total 50 and remaining 20, done is 30, so the bar reads 30 of max 50.
		int done = total - order.getRemaining();
		fragment.itemHolder.titleText.setText(String.format(fragment.getString(R.string.text_order_progress), done, total));
		fragment.itemHolder.progressBar.setMax(total);
		fragment.itemHolder.progressBar.setProgress(done);
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason reason) {
		// A failure reuses the completion path, so the card appears even without a picture.
		onLoadingComplete(url, view, null);
	}
}
