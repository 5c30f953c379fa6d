package com.bririlix.huetka.ui;

import android.graphics.Bitmap;
import android.view.View;

import b.c.a.b.a.b_2;
import b.c.a.b.f.c_2;

/**
 * The item is revealed whether its image loads or fails, so the flow never waits on a broken
 * image.
 */
class ProfileImageListener extends c_2 {
	final WinOneFragment owner;

	ProfileImageListener(WinOneFragment fragment) {
		owner = fragment;
	}

	@Override
	public void a(String url, View view) {
		owner.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void a(String url, View view, Bitmap bitmap) {
		owner.progressBar.setVisibility(View.GONE);
		owner.revealItem();
	}

	@Override
	public void a(String url, View view, b_2 reason) {
		owner.progressBar.setVisibility(View.GONE);
		owner.revealItem();
	}
}
