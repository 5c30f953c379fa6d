/*
 * Runnable that redraws the animation view by calling its invalidate when the runnable runs.
 */
package com.bririlix.huetka;

class InvalidateRunnable implements Runnable {
    final VkAnimationView animationView;

    InvalidateRunnable(VkAnimationView animationView) {
        this.animationView = animationView;
    }

    @Override
    public void run() {
        animationView.invalidate();
    }
}
