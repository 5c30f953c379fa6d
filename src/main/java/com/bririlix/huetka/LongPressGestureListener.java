/*
 * Gesture listener for the animation view that passes a long press to the view's handler and then
 * sets its longPressed flag; single-tap callbacks only report the tap as handled.
 */
package com.bririlix.huetka;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    final VkAnimationView animationView;

    LongPressGestureListener(VkAnimationView animationView) {
        this.animationView = animationView;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        this.animationView.handleLongPress(e);
        // Set after handleLongPress, always to true.
        this.animationView.longPressed = true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returning true here and in onSingleTapConfirmed reports the tap as consumed; the parent
        // class returns false for both.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
