/*
 * Applies the server's profile data to the main screen. On success it shows the server message,
 * stores ad frequency, order minimums and like and follow coefficients, saves coins and rank, and
 * dismisses the loader. On error it dismisses the loader and reacts to the HTTP status code.
 */
package com.bririlix.huetka;

import android.content.SharedPreferences;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.ProfileResponse;

class MainStartupDataListener implements SupportServices.ResponseCallback<ProfileResponse> {

    final MainActivity mainActivity;
    /**
     * False on the first launch; only then are first_launch_follows_sent written and the startup
     * line printed.
     */
    final boolean launchedBefore;

    MainStartupDataListener(MainActivity mainActivity, boolean launchedBefore) {
        this.mainActivity = mainActivity;
        this.launchedBefore = launchedBefore;
    }

    @Override
    public void onSuccess(ProfileResponse data) {
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        mainActivity.showServerMessage(data);
        editor.putInt("orders_to_ad", data.getOrdersToAd());
        editor.putInt("min_likes_for_order", data.getMinLikesForOrder());
        editor.putInt("min_follows_for_order", data.getMinFollowsForOrder());
        editor.putInt("like_coef", data.getLikeCoef());
        editor.putInt("follow_coef", data.getFollowCoef());
        if (!launchedBefore) {
            editor.putBoolean("first_launch_follows_sent", true);
        }
        editor.apply();
        if (!launchedBefore) {
            System.out.println("Startup data was sent to server");
        }
        DefaultApplication.saveCoins(data.getCoins());
        mainActivity.setRank(data.getRank());
        mainActivity.profileLoader.dismiss();
    }

    @Override
    public void onError(ApiError apiError) {
        System.out.println("SOCIAL: " + apiError);
        mainActivity.profileLoader.dismiss();
        // For example, 403 reloads the profile and also shows error 403, while 500 only shows the
        // error. An error without a status code only dismisses the loader.
        if (apiError.hasStatusCode()) {
            int errorCode = apiError.getStatusCode();
            if (errorCode == 403) {
                mainActivity.loadProfile();
            }
            if (errorCode != 200) {
                mainActivity.showError(errorCode);
            }
        }
    }

}
