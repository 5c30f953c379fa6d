package com.bririlix.huetka;

import android.content.SharedPreferences;

import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.model.UserProfile;

class MainPrivacyListener implements InstagramFetcher.ResponseCallback<UserProfile> {

    final MainActivity mainActivity;

    MainPrivacyListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(UserProfile data) {
        // The privacy flag is saved under is_account_private before the server sync starts.
        mainActivity.isPrivate = data.isPrivate();
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        editor.putBoolean("is_account_private", mainActivity.isPrivate);
        editor.apply();
        mainActivity.syncWithServer();
    }

    @Override
    public void onError(FetchError fetchError) {
        // A failed fetch dismisses the loader and skips the server sync.
        System.out.println("SOCIAL: " + fetchError);
        mainActivity.profileLoader.dismiss();
    }

}
