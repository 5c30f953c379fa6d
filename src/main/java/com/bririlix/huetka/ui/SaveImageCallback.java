/*
 * Handles the redeem response for FollowFragment. A message without "null" is stored with its
 * image URL and shown in a HelloDialog, and the follower and following counters are then updated.
 * Success and error both end by starting the cooldown.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;

import app.support.api.SupportServices;
import app.support.api.response.RedeemResponse;

import com.bririlix.huetka.dialog.HelloDialog;
import app.support.api.ApiError;

class SaveImageCallback implements SupportServices.ResponseCallback<RedeemResponse>
{
    final FollowFragment feed;

    SaveImageCallback(FollowFragment feed)
    {
        this.feed = feed;
    }

    @Override
    public void onSuccess(RedeemResponse response)
    {
        final SharedPreferences.Editor editor = feed.prefs.edit();
        final String message = response.getMessageText();
        // A message containing "null" skips the greeting, but the counters still update.
        if (!message.contains("null"))
        {
            // apply() updates the in-memory preferences at once, so the HelloDialog built next
            // already reads these values in its constructor.
            editor.putString("imgurl", response.getImageUrl());
            editor.putString("imgstr", message);
            editor.apply();
            HelloDialog dialog = new HelloDialog(feed.getActivity());
            dialog.show();
        }
        feed.setActivityCounters(response.getFollowerCount(), response.getFollowingCount());
        feed.startCooldown();
    }

    @Override
    public void onError(ApiError error)
    {
        feed.startCooldown();
    }
}
