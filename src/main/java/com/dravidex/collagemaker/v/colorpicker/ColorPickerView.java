/*
 * Draws a 24-step hue strip in the top sixth of the view and, beneath it, a 24 by 24 grid of the
 * current hue. In the grid, saturation rises to the right and brightness falls downward. A touch
 * in the strip changes only the hue, a touch in the grid changes saturation and brightness, and
 * each touch reports the resulting colour.
 */
package com.dravidex.collagemaker.v.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour picker: a hue strip on top and a saturation/brightness square below it for that hue.
 * Touching either picks a colour and reports it.
 */
public class ColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue, saturation and value, starting at full red.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint();
    private OnColorChangedListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color, boolean notify) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (notify && listener != null) listener.onColorChanged(color);
    }

    private float stripHeight() {
        return getHeight() / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int steps = 24;
        float w = getWidth(), strip = stripHeight(), square = getHeight() - strip;
        for (int i = 0; i < steps; i++) {
            paint.setColor(Color.HSVToColor(new float[]{360f * i / steps, 1f, 1f}));
            canvas.drawRect(w * i / steps, 0, w * (i + 1) / steps, strip, paint);
            for (int j = 0; j < steps; j++) {
                // Column i gives saturation i/23 and row j gives brightness 1 − j/23, so the
                // corner cells reach exactly 0 and 1.
                paint.setColor(Color.HSVToColor(new float[]{hsv[0], (float) i / (steps - 1), 1f - (float) j / (steps - 1)}));
                canvas.drawRect(w * i / steps, strip + square * j / steps, w * (i + 1) / steps, strip + square * (j + 1) / steps, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        float strip = stripHeight();
        if (event.getY() < strip) {
            // Capping at 0.999 keeps the hue below 360; x = 1 gives 359.64.
            hsv[0] = 360f * Math.min(x, 0.999f);
        } else {
            hsv[1] = x;
            // The top of the grid is brightness 1 and the bottom is 0; a touch beyond either edge
            // is clamped.
            hsv[2] = 1f - Math.max(0f, Math.min(1f, (event.getY() - strip) / (getHeight() - strip)));
        }
        invalidate();
        if (listener != null) listener.onColorChanged(Color.HSVToColor(hsv));
        return true;
    }
}
