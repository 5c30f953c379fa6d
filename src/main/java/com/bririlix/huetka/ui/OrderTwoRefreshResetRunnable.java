/*
 * Posted 3000 ms after a refresh to re-enable swiping on OrderTwoFragment's refresh layout.
 */
package com.bririlix.huetka.ui;

class OrderTwoRefreshResetRunnable implements Runnable {
	final OrderTwoRefreshListener listener;

	OrderTwoRefreshResetRunnable(OrderTwoRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.fragment.refreshLayout.setEnabled(true);
	}
}
