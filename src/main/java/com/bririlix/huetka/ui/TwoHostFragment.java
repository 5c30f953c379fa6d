/*
 * A container tab that inflates fragment_two and puts a WallFragment into its R.id.containera
 * through the child fragment manager, so the wall has its own nested lifecycle. The add happens
 * inside onCreateView, so each time this view is recreated another WallFragment is added.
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

public class TwoHostFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_two, container, false);
		showWallFragment();
		return rootView;
	}

	/**
	 * Adds a new WallFragment on every call. When getChildFragmentManager() returns null, nothing is added.
	 */
	private void showWallFragment() {
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.containera, new WallFragment());
			transaction.commit();
		}
	}
}
