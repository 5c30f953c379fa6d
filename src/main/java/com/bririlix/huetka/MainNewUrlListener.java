/*
 * Receives a new server URL. On success it stores the URL under sNewUrl, sets myNewUrl to true and
 * calls syncWithServer. On error it only prints the error, so no preference is written and no sync
 * is started.
 */
package com.bririlix.huetka;

import android.content.SharedPreferences;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.ServerUrlResponse;

class MainNewUrlListener implements SupportServices.ResponseCallback<ServerUrlResponse> {

    final MainActivity mainActivity;

    MainNewUrlListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(ServerUrlResponse data) {
        mainActivity.showServerMessage(data);

        // The message is shown and the URL stored with myNewUrl set before the server sync starts.
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        editor.putBoolean("myNewUrl", true);
        editor.putString("sNewUrl", data.getUrl());
        editor.apply();
        mainActivity.syncWithServer();
    }

    @Override
    public void onError(ApiError serverError) {
        System.out.println("SOCIAL: " + serverError);
    }

}
