/*
 * Receives a fetched profile for FollowFragment. On success it switches the fragment to its ready
 * state and fills in the avatar, names and the post, follower and following counters. On error it
 * records the order id in selectedIds and moves on by calling processNextItem, so a failed fetch
 * still lets the fragment continue to the next item.
 */
package com.bririlix.huetka.ui;

import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.UserProfile;

/**
 * Fills the fragment's profile views with the fetched user data for order orderId.
 */
class SocialStatsCallback implements InstagramFetcher.ResponseCallback<UserProfile>
{
    final FollowFragment feed;
    final int orderId;

    SocialStatsCallback(FollowFragment feed, int orderId)
    {
        this.feed = feed;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(UserProfile profile)
    {
        feed.showReadyState();
        feed.loadAvatar(profile.getProfilePicUrl());
        feed.userNameText.setText(profile.getUsername());
        feed.fullNameText.setText(profile.getFullName());
        feed.postsCounter.setText(String.valueOf(profile.getPostCount()));
        feed.followersCounter.setText(String.valueOf(profile.getFollowerCount()));
        feed.followingCounter.setText(String.valueOf(profile.getFollowingCount()));
    }

    @Override
    public void onError(FetchError error)
    {
        System.out.println("SOCIAL2: " + error);
        // The int id is widened to long to match the element type of selectedIds.
        feed.selectedIds.add((long) orderId);
        feed.processNextItem();
    }
}
