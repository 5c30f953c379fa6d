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
 * Host that puts a MediasFragment into its own container view each time its view is created.
 */
public class OneHostFragment extends l {

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_one, container, false);
		showMediasFragment();
		return rootView;
	}

	/**
	 * Adds a new MediasFragment on every call. When m() returns null, nothing is added.
	 */
	private void showMediasFragment() {
		r activity = m();
		if (activity != null) {
			F transaction = activity.a();
			transaction.a(R.id.container, new MediasFragment());
			transaction.a();
		}
	}
}
