/*
 * Handles the Instagram status check for the current FollowFragment order. An ok status that is
 * following or requested moves on through requestNextOrder. Any other status, or a fetch error,
 * drops the pending items and shows the loading state. It then redeems the order, and
 * RefreshCallback calls sendSelectedIds whatever the server answers.
 */
package com.bririlix.huetka.ui;

import app.support.api.SupportServices;

import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.StatusResponse;

class FetchListener implements InstagramFetcher.ResponseCallback<StatusResponse> {
    final FollowFragment fragment;

    FetchListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(StatusResponse response) {
        // Only an ok response that is following or requested is redeemed. Anything else is
        // redeemed with the flag true, as a fetch failure is.
        if (response.isOk() && (response.isFollowing() || response.isRequested())) {
            fragment.requestNextOrder();
        } else {
            fragment.pendingItems.clear();
            fragment.setButtonsLoading();
            SupportServices
                    .redeemOrderFollow(fragment.serverUrl, fragment.orderId,
                            fragment.userId, true, new RefreshCallback(this));
        }
    }

    @Override
    public void onError(FetchError error) {
        // The error is only printed to standard output. The same cleanup and redeem as the
        // non-following branch then follow.
        System.out.println("SOCIAL1: " + error);
        fragment.pendingItems.clear();
        fragment.setButtonsLoading();
        SupportServices
                .redeemOrderFollow(fragment.serverUrl, fragment.orderId,
                        fragment.userId, true, new RefreshCallback(this));
    }
}
