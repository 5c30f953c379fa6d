/*
 * On success, shows the server's message from a navigation response through the main activity's
 * showServerMessage. A failed request is only printed to standard output and changes nothing on
 * screen.
 */
package com.bririlix.huetka;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.NaviResponse;

class MainDataListener implements SupportServices.ResponseCallback<NaviResponse> {

    final MainActivity mainActivity;

    MainDataListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(NaviResponse data) {
        mainActivity.showServerMessage(data);
    }

    @Override
    public void onError(ApiError serverError) {
        System.out.println("SOCIAL: " + serverError);
    }

}
