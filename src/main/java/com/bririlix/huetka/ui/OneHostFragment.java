/*
 * A container tab that inflates fragment_one and puts a MediasFragment into its R.id.container
 * through the child fragment manager. The add happens inside onCreateView, so each time this view
 * is recreated another MediasFragment is added.
 */
package com.bririlix.huetka.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririlix.huetka.R;

public class OneHostFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_one, container, false);
		showMediasFragment();
		return rootView;
	}

	/**
	 * Adds a new MediasFragment on every call. When getChildFragmentManager() returns null, nothing is added.
	 */
	private void showMediasFragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.container, new MediasFragment());
			transaction.commit();
		}
	}
}
