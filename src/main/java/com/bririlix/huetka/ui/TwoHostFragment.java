package com.bririlix.huetka.ui;

import android.os.Bundle;
import android.support.v4.app.F;
import android.support.v4.app.l;
import android.support.v4.app.r;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririlix.huetka.R;

/**
 * Host that puts a WallFragment into the containera view each time its view is created.
 */
public class TwoHostFragment extends l {

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_two, container, false);
		showWallFragment();
		return rootView;
	}

	/**
	 * Adds a new WallFragment on every call. When m() returns null, nothing is added.
	 */
	private void showWallFragment() {
		r activity = m();
		if (activity != null) {
			F transaction = activity.a();
			transaction.a(R.id.containera, new WallFragment());
			transaction.a();
		}
	}
}
