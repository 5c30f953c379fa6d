package com.bririlix.huetka.ui;

import android.os.Bundle;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririlix.huetka.R;

/**
 * Shows a fixed layout only. It reads no data and registers no listeners.
 */
public class NoWallFragment extends l {

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_wall, container, false);
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
	}
}
