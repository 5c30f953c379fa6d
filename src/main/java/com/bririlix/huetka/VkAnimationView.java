package com.bririlix.huetka;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * The moving figure of dialog_spinner: a circle sliding from side to side. Each frame posts the
 * next one, so drawing stops once the view leaves the window. A long press holds the circle
 * still until the finger lifts.
 */
public class VkAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final InvalidateRunnable nextFrame = new InvalidateRunnable(this);
    private int frame;
    // Set by LongPressGestureListener, cleared when the finger lifts.
    boolean longPressed;

    public VkAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF5181B8);
        gestureDetector = new GestureDetector(context, new LongPressGestureListener(this));
    }

    void handleLongPress(MotionEvent e) {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            longPressed = false;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!longPressed) {
            frame++;
        }
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        float x = radius + (getWidth() - 2 * radius) * (1 + (float) Math.sin(frame / 15.0)) / 2;
        canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        postDelayed(nextFrame, 16);
    }
}
