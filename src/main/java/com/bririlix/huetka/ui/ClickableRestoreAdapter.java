/*
 * Makes the view clickable again when an animation ends. Animator also reports an end after a
 * cancel, so clicks disabled for an animation come back in either case.
 */
package com.bririlix.huetka.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ClickableRestoreAdapter extends AnimatorListenerAdapter
{
    final FollowFragment feed;
    final View view;

    ClickableRestoreAdapter(FollowFragment feed, View view)
    {
        this.feed = feed;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        view.setClickable(true);

    }
}
