/*
 * Draws a track, a fill running from zero (clamped into the range) to the thumb, and a round
 * thumb, and turns horizontal touch positions into integer values. toX and moveThumbTo are inverse
 * mappings between a value and an x inside the track, which is inset by the thumb radius at both
 * ends. Changes made through setCurrentDegrees stay silent, and only a drag reports to the
 * listener.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravidex.collagemaker.R;

/**
 * A horizontal slider with zero in the middle of its range (e.g. -100..100): the bar fills from zero
 * to the thumb. A drag reports its start, each new value and its end to the ScrollingListener.
 */
public class CustomSeekBar extends View {

    public interface ScrollingListener {
        void onScrollStart();

        void onScroll(int currentDegrees);

        void onScrollEnd();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int min = -100, max = 100, currentDegrees;
    private ScrollingListener scrollingListener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thumb radius is 10 dp, and the track and fill widths are derived from it.
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(thumbRadius / 3);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.retouch_item_selected));
        fillPaint.setStrokeWidth(thumbRadius / 2);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        // Re-clamps the current value into the new range.
        setCurrentDegrees(currentDegrees);
    }

    /** Moves the thumb without telling the listener. */
    public void setCurrentDegrees(int degrees) {
        currentDegrees = Math.max(min, Math.min(max, degrees));
        invalidate();
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    private float toX(int value) {
        // Maps min to thumbRadius and max to the width minus thumbRadius: with width 220, radius
        // 10 and range -100..100, value 0 lands at x 110.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * (value - min) / (float) (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, trackPaint);
        // The fill starts at 0 when zero is inside the range and otherwise at the nearer end, so a
        // 10..100 range fills from 10.
        canvas.drawLine(toX(Math.max(min, Math.min(max, 0))), y, toX(currentDegrees), y, fillPaint);
        canvas.drawCircle(toX(currentDegrees), y, thumbRadius, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops scrolling parents from intercepting the drag once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (scrollingListener != null) scrollingListener.onScrollStart();
                moveThumbTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumbTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollingListener != null) scrollingListener.onScrollEnd();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumbTo(float x) {
        // Inverse of toX: on the same 220 px bar, x 160 gives -100 + 150 / 200 * 200 = 50. The
        // result is then clamped, so drags past either end stop at min or max.
        int value = Math.round(min + (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * (max - min));
        value = Math.max(min, Math.min(max, value));
        // The listener hears only real changes, not every move event.
        if (value != currentDegrees) {
            currentDegrees = value;
            invalidate();
            if (scrollingListener != null) scrollingListener.onScroll(value);
        }
    }
}
