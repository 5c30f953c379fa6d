/*
 * First step of the main screen's profile chain. A fetched user fills userId and accountName,
 * updates the navigation header's name and image, stores the profile in preferences and calls
 * loadPrivacy, from which MainPrivacyListener continues to the server sync. A failed fetch
 * dismisses the loader, clears the Instagram session and restarts login.
 */
package com.bririlix.huetka;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.model.UserInfo;

class MainProfileSyncListener implements InstagramFetcher.ResponseCallback<UserInfo> {

    final MainActivity mainActivity;

    MainProfileSyncListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess(UserInfo data) {
        mainActivity.userId = data.getId();
        mainActivity.accountName = data.getUsername();
        String imageUrl = data.getProfilePicUrl();
        System.out.println("SOCIAL: user | " + mainActivity.userId + " | " + mainActivity.accountName + " | " + imageUrl);
        TextView textUser = mainActivity.navView.getHeaderView(0).findViewById(R.id.textUser);
        textUser.setText(mainActivity.accountName);
        mainActivity.setProfileImage(imageUrl);

        // The user_id saved here is the id that BuyCoinOrderListener sends with each purchase.
        SharedPreferences.Editor editor = mainActivity.prefs.edit();
        editor.putLong("user_id", mainActivity.userId);
        editor.putString("user_name", mainActivity.accountName);
        editor.putString("user_profile_pic", imageUrl);
        editor.apply();

        System.err.println("Sync profile with privacy started");
        // The privacy is loaded only after the profile has been stored.
        mainActivity.loadPrivacy();
        System.err.println("Sync profile with privacy finished");
    }

    @Override
    public void onError(FetchError fetchError) {
        System.out.println("SOCIAL: " + fetchError);
        mainActivity.profileLoader.dismiss();
        InstagramFetcher.clearSession();
        InstagramFetcher.startLogin(mainActivity, MainActivity.class);
    }

}
