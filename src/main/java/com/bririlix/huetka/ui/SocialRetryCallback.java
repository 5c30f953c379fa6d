/*
 * Reply handler for the redeem request sent by SocialStatusCallback; whatever the outcome, it
 * calls startTimer on that callback's WinOneFragment and ignores the response data.
 */
package com.bririlix.huetka.ui;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.RedeemResponse;

class SocialRetryCallback implements SupportServices.ResponseCallback<RedeemResponse> {

    final SocialStatusCallback owner;

    SocialRetryCallback(SocialStatusCallback ownerCallback) {
        owner = ownerCallback;
    }

    @Override
    public void onSuccess(RedeemResponse data) {
        owner.owner.startTimer();
    }

    @Override
    public void onError(ApiError error) {
        owner.owner.startTimer();
    }
}
