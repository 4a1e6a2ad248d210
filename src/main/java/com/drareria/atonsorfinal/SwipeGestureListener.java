/*
 * Turns scroll events into swipe callbacks: a drag counts once its horizontal travel from the
 * first touch beats its vertical travel and 100 pixels, then rightward movement calls
 * onSwipeRight, leftward onSwipeLeft, and the event is consumed.
 */
package com.drareria.atonsorfinal;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private final SwipeListener swipeListener;

    public SwipeGestureListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (e1 != null && e2 != null) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            Log.d("SwipeGestureListener", "diffX: " + diffX + ", diffY: " + diffY);


            // E.g. x moving from 50 to 200 while y moves 30 gives diffX 150, above both 30 and
            // 100, so onSwipeRight fires.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD ) {

                float distance = Math.abs(e2.getRawX() - e1.getRawX());
                if (distance > SWIPE_DISTANCE_THRESHOLD) {
                    if (diffX > 0) {
                        swipeListener.onSwipeRight();
                    } else {
                        swipeListener.onSwipeLeft();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public interface SwipeListener {
        void onSwipeRight();
        void onSwipeLeft();
    }
}
