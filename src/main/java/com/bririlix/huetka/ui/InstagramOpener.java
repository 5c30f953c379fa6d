/*
 * Click handler that opens the Instagram profile named in the fragment's user-name field. It
 * prefers the Instagram app and falls back to the public web profile URL.
 */
package com.bririlix.huetka.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class InstagramOpener implements View.OnClickListener {
    final FollowFragment fragment;

    InstagramOpener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String username = fragment.userNameText.getText().toString();
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to the app's package makes startActivity throw
        // ActivityNotFoundException when the app is missing. That exception selects the web
        // fallback.
        i.setPackage("com.instagram.android");
        try {
            fragment.startActivity(i);
        } catch (ActivityNotFoundException e) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + username)));
        }
    }
}
