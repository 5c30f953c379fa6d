/*
 * Finishes a redeem started by FetchListener. Success and error alike lead to the fragment's
 * sendSelectedIds, so the flow goes on whatever the server answers.
 */
package com.bririlix.huetka.ui;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.RedeemResponse;

class RefreshCallback implements SupportServices.ResponseCallback<RedeemResponse> {
    final FetchListener parent;

    RefreshCallback(FetchListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(RedeemResponse response) {
        parent.fragment.sendSelectedIds();
    }

    @Override
    public void onError(ApiError error) {
        parent.fragment.sendSelectedIds();
    }
}
