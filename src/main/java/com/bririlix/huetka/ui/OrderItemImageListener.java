/*
 * The image loader gets this listener once per list row from OrderListAdapter.getView. It shows
 * the row's loading spinner while the avatar loads, then hides it and draws the order's progress
 * from the total and remaining counts.
 */
package com.bririlix.huetka.ui;

import android.graphics.Bitmap;
import android.view.View;

import app.support.api.model.OrderItem;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Row image callbacks. The progress text and bar are filled only after the avatar loads or
 * fails.
 */
class OrderItemImageListener extends SimpleImageLoadingListener {
	final OrderListFragment.OrderItemViewHolder holder;
	final OrderListFragment.OrderListAdapter adapter;
	final OrderItem order;

	OrderItemImageListener(OrderListFragment.OrderListAdapter adapter, OrderListFragment.OrderItemViewHolder holder, OrderItem order) {
		this.adapter = adapter;
		this.holder = holder;
		this.order = order;
	}

	@Override
	public void onLoadingStarted(String url, View view) {
		holder.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		holder.loadingBar.setVisibility(View.GONE);
		int total = order.getTotal();
		// done is total minus remaining; total 100 with 30 remaining gives 70, shown as progress
		// 70 of max 100.
		int done = total - order.getRemaining();
		holder.progressText.setText(String.format(adapter.progressFormat, done, total));
		holder.progressBar.setMax(total);
		holder.progressBar.setProgress(done);
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason reason) {
		// A failed load takes the same path, so progress still shows without a bitmap.
		onLoadingComplete(url, view, null);
	}
}
