/*
 * Forwards each tap on the follow button to WallFragment.checkCoinsAndOrder, which checks coins
 * first.
 */
package com.bririlix.huetka.ui;

import android.view.View;

class BuyClickListener implements View.OnClickListener {
	final WallFragment wall;

	BuyClickListener(WallFragment fragment) {
		wall = fragment;
	}

	@Override
	public void onClick(View v) {
		wall.checkCoinsAndOrder();
	}
}
