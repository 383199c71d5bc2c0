package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the eraser's image that only draws: the brush ring or target crosshair at the
 * edit point (offset px above the finger), the lasso outline, and the box of a crop shape being
 * dragged. Modes: 0 nothing, 1 brush ring, 2 crosshair, 3 lasso, 5 / 15 crop shape.
 */
public class BrushView extends View {

    /** Mode of the last BrushView set, read by the magnifier. */
    public static int currentMode = 0;

    public float cursorX, cursorY;
    public int offset;
    public float radius;
    public boolean cropping;
    public float cropStartX, cropStartY;
    /** Lasso outline in view coordinates, already shifted up by offset like the edit. */
    public Path lassoPath = new Path();

    private int mode = 0;
    private int cropMode = 1;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(Color.RED);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.YELLOW);
    }

    public void setMode(int mode) {
        this.mode = mode;
        currentMode = mode;
    }

    public int getCropMode() {
        return cropMode;
    }

    /** Shape number as in EraseActivity.applyShape: 1 circle ... 11 bubble. */
    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void startLasso(float x, float y) {
        lassoPath.reset();
        lassoPath.moveTo(x, y - offset);
        invalidate();
    }

    public void addLassoPoint(float x, float y) {
        lassoPath.lineTo(x, y - offset);
        invalidate();
    }

    /** Closed path through (xs[i] * w, ys[i] * h). */
    public static Path createPolygonPath(float[] xs, float[] ys, float w, float h) {
        Path path = new Path();
        path.moveTo(xs[0] * w, ys[0] * h);
        for (int i = 1; i < xs.length; i++) path.lineTo(xs[i] * w, ys[i] * h);
        path.close();
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = cursorY - offset;
        if (mode == 1 || mode == 3) {
            canvas.drawCircle(cursorX, y, radius, ringPaint);
        } else if (mode == 2) {
            canvas.drawCircle(cursorX, y, radius, ringPaint);
            canvas.drawLine(cursorX - radius, y, cursorX + radius, y, ringPaint);
            canvas.drawLine(cursorX, y - radius, cursorX, y + radius, ringPaint);
        }
        if (mode == 3) canvas.drawPath(lassoPath, linePaint);
        if ((mode == 5 || mode == 15) && cropping) {
            canvas.drawRect(Math.min(cropStartX, cursorX), Math.min(cropStartY, cursorY),
                    Math.max(cropStartX, cursorX), Math.max(cropStartY, cursorY), linePaint);
        }
    }
}
