package com.bririlix.huetka;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.TopUsersResponse;

/**
 * Hands the top users to the TopUsers list.
 */
class TopUsersCallback implements SupportServices.ResponseCallback<TopUsersResponse> {

    final TopUsers topUsers;

    TopUsersCallback(TopUsers topUsers) {
        this.topUsers = topUsers;
    }

    @Override
    public void onSuccess(TopUsersResponse data) {
        topUsers.adapter.setUsers(data.getUsers());
    }

    @Override
    public void onError(ApiError serverError) {
        System.out.println("SOCIAL: " + serverError);
    }

}
