package com.bririlix.huetka.ui;

import android.content.SharedPreferences;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.model.JobsStatus;
import app.support.api.response.JobsResponse;

import com.bririlix.huetka.dialog.HelloDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts a new batch of jobs for WinOneFragment from the server response.
 */
class OrderDataCallback implements SupportServices.ResponseCallback<JobsResponse> {
	final WinOneFragment owner;

	OrderDataCallback(WinOneFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onSuccess(JobsResponse data) {
		int size = data.getJobs().size();
		// No jobs goes to handleResult as JobsStatus(1, 0), and the queue is left untouched.
		if (size <= 0) {
			owner.handleResult(new JobsStatus(1, 0));
			return;
		}

		// Проверка imgStr и imgUrl
		SharedPreferences.Editor editor = owner.prefs.edit();
		// The image pair is saved and the dialog shown only when message contains no "null" text.
		String message = data.getMessageText();
		if (!message.contains("null")) {
			editor.putString("imgurl", data.getImageUrl());
			editor.putString("imgstr", message);
			editor.apply();
			new HelloDialog(owner.getActivity()).show();
		}

		// Ids from the previous batch are cleared and the queue is replaced before moving on.
		owner.selectedIds.clear();
		owner.queue = new ArrayList<>();
		owner.queue.addAll(data.getJobs());
		owner.nextItem();
	}

	@Override
	public void onError(ApiError error) {
		System.out.println("SOCIAL: "+error);
		JobsStatus errorResponse = new JobsStatus();
		// A body that is not JSON leaves errorResponse at its defaults. It still reaches
		// handleResult.
		try {
			errorResponse.parse(new JSONObject(error.getBody()));
		} catch (Exception e) { }
		owner.showLoading();
		owner.handleResult(errorResponse);
	}
}
