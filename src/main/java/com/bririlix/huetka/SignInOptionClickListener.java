/*
 * Handles taps on a sign-in options list shown in a dialog. Position 0 opens an Instagram profile
 * page and hides the dialog. Position 1 starts the InstagramFetcher login toward MainActivity,
 * then hides the dialog and finishes the login screen. Position 2 only hides the dialog.
 */
package com.bririlix.huetka;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.bririlix.libs.fetchig.InstagramFetcher;

class SignInOptionClickListener implements AdapterView.OnItemClickListener {
    final NativeLoginActivity activity;
    final Dialog dialog;

    SignInOptionClickListener(NativeLoginActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions outside 0 to 2 match no case, so the tap does nothing and the dialog stays
        // open.
        switch (position) {
            case 0: {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://instagram.com/example_account"));
                activity.startActivity(i);
            }
            // falls through to hide the dialog
            case 2: {
                dialog.hide();
                break;
            }

            case 1: {
                // Login is started before the activity finishes, so it is launched from a live
                // activity.
                InstagramFetcher.startLogin(activity, MainActivity.class);

                dialog.hide();
                activity.finish();

                break;
            }
        }
    }
}
