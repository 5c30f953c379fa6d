/*
 * Posted 3000 ms after a list refresh; re-enables the fragment's SwipeRefreshLayout so the user
 * can pull again.
 */
package com.bririlix.huetka.ui;

class OrderListRefreshResetRunnable implements Runnable {
	final OrderListRefreshListener listener;

	OrderListRefreshResetRunnable(OrderListRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.refreshLayout.setEnabled(true);
	}
}
