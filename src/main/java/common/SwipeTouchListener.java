/*
 * Feeds every touch to a GestureDetector and calls onSwipeLeft or onSwipeRight when a fling is
 * mostly horizontal, long enough and fast enough. Both hooks do nothing until a subclass overrides
 * them.
 */
package common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/** Turns a horizontal fling on the view into onSwipeLeft / onSwipeRight. */
public abstract class SwipeTouchListener implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                if (start == null) return false;
                float dx = end.getX() - start.getX();
                // A fling is rejected when it travels further vertically than horizontally, or
                // when dx is under 100 px or x velocity is under 100 px/s. For example, dx -150
                // with dy 40 counts as a swipe left.
                if (Math.abs(dx) < Math.abs(end.getY() - start.getY()) || Math.abs(dx) < MIN_DISTANCE
                        || Math.abs(velocityX) < MIN_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
