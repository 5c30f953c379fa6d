/*
 * Handles the redeem reply for WinOneFragment. On success it may store the returned image pair and
 * show HelloDialog, then passes the coin totals to notifyCoins. Both outcomes end in startTimer,
 * so the timer restarts whether the redeem worked or not.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.RedeemResponse;

import com.bririlix.huetka.dialog.HelloDialog;

class ImageSaveCallback implements SupportServices.ResponseCallback<RedeemResponse> {

	final WinOneFragment owner;

	ImageSaveCallback(WinOneFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onSuccess(RedeemResponse data) {
		SharedPreferences.Editor editor = owner.prefs.edit();
		String message = data.getMessageText();
		// Same rule as OrderDataCallback: the pair is stored and the dialog shown only when message
		// lacks "null".
		if (!message.contains("null")) {
			editor.putString("imgurl", data.getImageUrl());
			editor.putString("imgstr", message);
			editor.apply();
			new HelloDialog(owner.getActivity()).show();
		}
		owner.notifyCoins(data.getCoins(), data.getEarnedCoins());
		owner.startTimer();
	}

	@Override
	public void onError(ApiError error) {
		owner.startTimer();
	}
}
