package com.bririlix.huetka.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.bririlix.huetka.OrderActivity;

class OrderListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final OrderListFragment fragment;

	OrderListRefreshListener(OrderListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Reloads data and redraws from whatever likeOrders holds right now. It then disables
	 * pull-to-refresh for 3000 ms, so another pull cannot start for 3 seconds.
	 */
	@Override
	public void onRefresh() {
		OrderActivity activity = (OrderActivity) fragment.getActivity();
		if (activity != null) activity.loadData(false);
		fragment.refreshOrders();
		fragment.refreshLayout.setRefreshing(false);
		fragment.refreshLayout.setEnabled(false);
		new Handler().postDelayed(new OrderListRefreshResetRunnable(this), 3000);
	}
}
