/*
 * Receives the profile fetched for WallFragment's saved user name. On success it reveals the
 * details card and follow button, loads the avatar and fills the name and count fields. On error
 * it only logs, so the screen stays in its loading state.
 */
package com.bririlix.huetka.ui;

import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.UserProfile;

class WallDetailsCallback implements InstagramFetcher.ResponseCallback<UserProfile> {
	final WallFragment wall;

	WallDetailsCallback(WallFragment fragment) {
		wall = fragment;
	}

	@Override
	public void onSuccess(UserProfile item) {
		wall.showDetails();
		wall.showAvatar(item.getProfilePicUrl());
		wall.userNameText.setText(item.getUsername());
		wall.fullNameText.setText(item.getFullName());
		wall.postsCount.setText(String.valueOf(item.getPostCount()));
		wall.followersCount.setText(String.valueOf(item.getFollowerCount()));
		wall.followingCount.setText(String.valueOf(item.getFollowingCount()));
	}

	@Override
	public void onError(FetchError error) {
		System.out.println("SOCIAL/DetailsFragment: "+error);
	}
}
