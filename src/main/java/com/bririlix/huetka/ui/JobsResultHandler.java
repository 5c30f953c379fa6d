/*
 * Receives the jobs response for a FollowFragment. On success it saves the response and sets the
 * alert text, and asks for inspection confirmation when the response is flagged. It then either
 * shows a status built from 1 and 0 for an empty job list, or loads the jobs as the new pending
 * items and starts them with processNextItem. On error it builds a status from the error body, if
 * that body parses, resets the buttons and shows that status.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.JobsResponse;
import app.support.api.model.JobsStatus;

import com.bririlix.huetka.R;
import com.bririlix.huetka.dialog.HelloDialog;

import java.util.ArrayList;

import org.json.JSONObject;

class JobsResultHandler implements SupportServices.ResponseCallback<JobsResponse> {
    final FollowFragment fragment;

    JobsResultHandler(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JobsResponse response) {
        System.out.println("Got result msg " + response.getMessageText());
        fragment.saveOrderResponse(response);
        fragment.messageText.setText(R.string.msg_alert_jobs);
        if (response.inspect) {
            fragment.confirmInspection(response.inspectIds);
        }
        // A job list of size zero takes this branch.
        if (response.getJobs().size() <= 0) {
            fragment.showStatus(new JobsStatus(1, 0));
        } else {
            SharedPreferences.Editor editor = fragment.prefs.edit();
            String message = response.getMessageText();
            // Image data and the dialog are used only when the message lacks "null". Unlike
            // WinOneFragment, there is no error fallback here.
            if (!message.contains("null")) {
                editor.putString("imgurl", response.getImageUrl());
                editor.putString("imgstr", message);
                editor.apply();
                new HelloDialog(fragment.getActivity()).show();
            }
            // The selected ids are cleared for the new batch. The pending items get a new list
            // rather than reusing the old one.
            fragment.selectedIds.clear();
            fragment.pendingItems = new ArrayList<>();
            fragment.pendingItems.addAll(response.getJobs());
            fragment.processNextItem();
        }
    }

    @Override
    public void onError(ApiError error) {
        System.out.println("SOCIAL/FragmentWinTwo: " + error);
        JobsStatus response = new JobsStatus();
        try {
            // If the body is missing or is not valid JSON, the exception is swallowed. The default
            // JobsStatus is then shown.
            response.parse(new JSONObject(error.getBody()));
        } catch (Exception ignored) {
        }
        fragment.setButtonsLoading();
        fragment.showStatus(response);
    }
}
