/*
 * Positions the background sticker image inside a given rectangle of the foreground image, draws
 * both over a base bitmap with one shared alpha, and lets the user drag, scale and rotate the
 * background sticker. applyBitmaps fits the foreground to cover the view, then builds the
 * background matrix on top of the foreground's, so bounds are read in foreground-bitmap pixels.
 * The touch methods share downX/downY, touchMode, startMatrix and midPoint with updateTransform.
 * ACTION_DOWN always selects the background sticker, and each move rebuilds its matrix from
 * startMatrix; drags are clamped so the sticker centre stays inside the view. getContentBounds is
 * a static helper that finds the visible rectangle of a bitmap.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import sticker.BitmapSticker;
import sticker.Sticker;

import app.assets.ImageUtils;

public class ReplaceSkyView extends AppCompatImageView {

    private BitmapSticker foregroundSticker;
    public BitmapSticker backgroundSticker;
    /**
     * Only ever the background sticker or null, since getTouchedSticker returns nothing else.
     */
    BitmapSticker currentSticker;

    private float downX, downY;
    /**
     * Written by clampToView; kept apart from midPoint so clamping during a drag does not disturb
     * the zoom pivot.
     */
    private final PointF stickerCenter = new PointF();

    private int touchMode = 0; // 0-none, 1-drag, 2-zoom-rotate
    private final Matrix startMatrix = new Matrix();  // Matrix at gesture start
    private PointF midPoint = new PointF();           // Sticker center
    private final Matrix workMatrix = new Matrix();   // Temporary matrix for calculations
    private float startDistance = 0f;                 // Distance between fingers
    private float startAngle = 0f;                    // Angle between fingers

    private final float[] tmpPoint = new float[2];    // Reusable point for map calculations
    /**
     * baseWidth/baseHeight keep the size recorded by saveBaseSize, which getChangedScale compares
     * with viewWidth.
     */
    int baseWidth = 0, baseHeight = 0;
    int viewWidth = 0, viewHeight = 0;
    boolean locked = false;
    boolean foregroundLocked = false;
    private Bitmap bitmap;
    /**
     * Foreground width over view width, set in applyBitmaps.
     */
    public float scale = 1f;


    public ReplaceSkyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are 0 before measurement; applyBitmaps records them again when it finds a zero
        // base size.
        saveBaseSize();
    }

    /**
     * Finds the smallest rectangle holding every pixel that is not Color.TRANSPARENT. The whole
     * bitmap is first copied into an int array at 4 bytes per pixel, 4 MB for 1000x1000. A single
     * visible pixel at (5, 7) gives RectF(5, 7, 5, 7): right and bottom are inclusive pixel
     * indices, not edges.
     */
    public static RectF getContentBounds(Bitmap b) {
        try {
            int top = 0, bottom = b.getHeight(), left = 0, right = b.getWidth();
            int[] pixels = new int[b.getWidth() * b.getHeight()];
            b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());

            // Left bound
            outer:
            for (int x = 0; x < b.getWidth(); x++) {
                // Columns are scanned top to bottom; the first column with a visible pixel is the
                // left edge, and left stays 0 when none is found.
                for (int y = 0; y < b.getHeight(); y++) {
                    if (pixels[y * b.getWidth() + x] != Color.TRANSPARENT) {
                        left = x;
                        break outer;
                    }
                }
            }

            // Top bound
            outer:
            for (int y = 0; y < b.getHeight(); y++) {
                // Each row is scanned only from column left onward, since nothing visible lies
                // further left.
                for (int x = left; x < b.getWidth(); x++) {
                    if (pixels[y * b.getWidth() + x] != Color.TRANSPARENT) {
                        top = y;
                        break outer;
                    }
                }
            }

            // Right bound
            outer:
            for (int x = b.getWidth() - 1; x >= left; x--) {
                // Scans right to left and bottom up, stopping at left and top. On a fully
                // transparent bitmap right and bottom keep their start values, the width and
                // height, so the whole bitmap rectangle is returned.
                for (int y = b.getHeight() - 1; y >= top; y--) {
                    if (pixels[y * b.getWidth() + x] != Color.TRANSPARENT) {
                        right = x;
                        break outer;
                    }
                }
            }

            // Bottom bound
            outer:
            for (int y = b.getHeight() - 1; y >= top; y--) {
                for (int x = b.getWidth() - 1; x >= left; x--) {
                    if (pixels[y * b.getWidth() + x] != Color.TRANSPARENT) {
                        bottom = y;
                        break outer;
                    }
                }
            }

            return new RectF(left, top, right, bottom);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception falls back to the full bitmap rectangle.
            return new RectF(0, 0, b.getWidth(), b.getHeight());
        }
    }

    public void loadBitmaps(Bitmap foreground, Bitmap background, RectF bounds, int alpha) {

        if (ViewCompat.isLaidOut(this)) {
            applyBitmaps(foreground, background, bounds, alpha);
        } else {
            // Before the first layout viewWidth and viewHeight are 0, so the placement is queued
            // with post to run later on the UI thread.
            post(() -> applyBitmapsDeferred(foreground, background, bounds, alpha));
        }
    }

    public void applyBitmaps(Bitmap foreground, Bitmap background, RectF bounds, int alpha) {
        if (baseWidth == 0 || baseHeight == 0) {
            saveBaseSize();
        }

        // A fresh identity here means a saved placement is never restored; both stickers are
        // fitted anew on each call.
        Matrix matrix = new Matrix();
        // If the foreground width equals viewWidth, the foreground keeps the identity matrix.
        if (foreground != null) {

            if (viewWidth != foreground.getWidth()) {

                scale = foreground.getWidth() * 1.0f / viewWidth;
                // Cover scale: a 2160x3840 foreground in a 1080x1920 view gives max(0.5, 0.5) =
                // 0.5, and the scale field becomes 2.0.
                float scaleVal = Math.max(viewWidth * 1.0f / foreground.getWidth(), viewHeight * 1.0f / foreground.getHeight());
                matrix = scaleMatrix(new Matrix(), scaleVal, false);
            }

            foregroundSticker = new BitmapSticker(foreground);
            foregroundSticker.setMatrix(matrix);
            foregroundSticker.setAlpha(alpha);
        }

        if (background != null) {
            // Cover scale for the target rectangle: bounds of 400x200 with an 800x800 background
            // give max(0.5, 0.25) = 0.5, a 400x400 image that fills the rectangle and overhangs it
            // vertically.
            float scale = Math.max(bounds.width() * 1.0f / background.getWidth(), bounds.height() * 1.0f / background.getHeight());

            // Copying the foreground's matrix and pre-applying translate and then scale means a
            // background pixel is scaled, moved to bounds.left/top and then mapped like the
            // foreground. bounds is therefore in foreground-bitmap pixels and follows the
            // foreground's fitting. foregroundSticker must already exist, from this call or an
            // earlier one, and bounds must be non-null.
            matrix = new Matrix(foregroundSticker.getMatrix());
            matrix.preTranslate(bounds.left, bounds.top);
            matrix.preScale(scale, scale);

            backgroundSticker = new BitmapSticker(background);
            backgroundSticker.setMatrix(matrix);
            // Both stickers are given the same alpha.
            backgroundSticker.setAlpha(alpha);

        }

        invalidate();
    }

    /**
     * Multiplies the translation by scale and then pre-scales, so content and offset grow together
     * about the view origin; isViewSize folds in getChangedScale first.
     */
    public Matrix scaleMatrix(Matrix matrix, float scale, boolean isViewSize) {
        float userData = 1f;
        if (isViewSize) {
            userData = getChangedScale();
        }
        scale *= userData;
        float[] values = new float[9];
        matrix.getValues(values);
        Matrix m = new Matrix();
        values[Matrix.MTRANS_X] *= scale;
        values[Matrix.MTRANS_Y] *= scale;
        m.setValues(values);
        m.preScale(scale, scale);
        return m;
    }

    /*  Distance between the first two pointers of the event */
    public float getSpacing(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            return getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        return 0f;
    }


    public PointF getStickerCenter() {
        if (currentSticker != null) {
            // mapCenter writes into midPoint with tmpPoint and tmpPoint2 as scratch; with nothing
            // selected the old midPoint is returned.
            currentSticker.mapCenter(midPoint, tmpPoint, tmpPoint2);
        }
        return midPoint;
    }

    public PointF getMidPoint(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            // Both pointers' average goes into the shared midPoint, or (0, 0) with fewer than two
            // pointers.
            midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        } else {
            midPoint.set(0f, 0f);
        }
        return midPoint;
    }

    public float getAngle(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            // Angle in degrees of the line from pointer 1 to pointer 0.
            return getAngleBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        return 0f;
    }


    /**
     * Only the mapped centre is kept inside the view, so much of a large sticker can still lie
     * outside. A centre at x = 1200 in a 1080 px wide view gives dx = -120, placing it on the
     * right edge. The shift is applied with postTranslate to the matrix getMatrix returns, after
     * updateTransform has set it.
     */
    public void clampToView(Sticker sticker) {
        final int w = getWidth();
        final int h = getHeight();

        sticker.mapCenter(stickerCenter, tmpPoint, tmpPoint2);

        float dx = 0, dy = 0;

        if (stickerCenter.x > w) dx = w - stickerCenter.x;
        else if (stickerCenter.x < 0) dx = -stickerCenter.x;

        if (stickerCenter.y > h) dy = h - stickerCenter.y;
        else if (stickerCenter.y < 0) dy = -stickerCenter.y;

        sticker.getMatrix().postTranslate(dx, dy);
    }

    public void drawStickers(Canvas canvas) {
        // Background first, foreground on top; hidden stickers are skipped.
        if (backgroundSticker != null && backgroundSticker.isVisible()) {
            backgroundSticker.draw(canvas);
        }

        if (foregroundSticker != null && foregroundSticker.isVisible()) {

            foregroundSticker.draw(canvas);
        }
        invalidate();
    }


    public BitmapSticker getTouchedSticker() {

        // While locked no sticker is selected. Otherwise the background is returned whenever it
        // exists, wherever the finger lands; the foreground is never selected and foregroundLocked
        // is not consulted.
        if (isLocked()) return null;

        if (backgroundSticker != null) {
            return backgroundSticker;
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // No custom colour is painted here; nothing appears until the base bitmap passes
        // ImageUtils.isUsable.
        if (ImageUtils.isUsable(bitmap)) {
            super.onDraw(canvas);

            drawStickers(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        // Stickers are rescaled by the width ratio, so going from 1080 to 540 halves both their
        // size and their offset.
        float scale = w * 1.0f / oldw;

        if (backgroundSticker != null) {
            backgroundSticker.setMatrix(scaleMatrix(backgroundSticker.getMatrix(), scale, false));
        }
        if (foregroundSticker != null) {
            foregroundSticker.setMatrix(scaleMatrix(foregroundSticker.getMatrix(), scale, false));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);
        float posX = event.getX();
        float posY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no sticker is selected means this view gets no further
                // events for that gesture.
                if (!handleActionDown(posX, posY)) {
                    invalidate();
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = getSpacing(event);
                startAngle = getAngle(event);
                midPoint = getMidPoint(event);
                // Any selected sticker enters zoom-rotate, with no check of where the second
                // finger lands; the two-finger distance, angle and midpoint above are the
                // reference for later moves.
                if (currentSticker != null) {
                    startMatrix.set(currentSticker.getMatrix());
                    touchMode = 2; // Switch to zoom-rotate mode if a sticker is selected
                } else {
                    touchMode = 0; // Reset if no sticker is selected
                }
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger does nothing until
                // a new ACTION_DOWN.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                updateTransform(event);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Renders at view size in ARGB_8888 with the base bitmap stretched over the whole view, then
     * scales the render to finalWidth x finalHeight, changing the aspect ratio when the
     * proportions differ.
     */
    public Bitmap exportBitmap(int finalWidth, int finalHeight) {


        Bitmap bg = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(bg);
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        cv.drawBitmap(bitmap, null, rectF, null);


        drawStickers(cv);

        Bitmap dest = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        Canvas cv1 = new Canvas(dest);
        RectF destRect = new RectF(0, 0, finalWidth, finalHeight);
        cv1.drawBitmap(bg, null, destRect, null);


        return dest;
    }


    /**
     * Each move starts again from startMatrix. Drags are then clamped by clampToView, while
     * zoom-rotate is not: fingers going from 200 px to 100 px apart halve the scale about the
     * finger midpoint.
     */
    public synchronized void updateTransform(MotionEvent event) {

        // Mode 4, like mode 0, leaves the sticker untouched.
        if (touchMode == 4) return;

        switch (touchMode) {
            case 1: // Drag
                if (currentSticker != null) {
                    workMatrix.set(startMatrix);
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(workMatrix);
                    clampToView(currentSticker);
                }
                break;
            case 2: // Zoom and rotate
                if (currentSticker != null) {
                    float currentDistance = getSpacing(event);
                    float currentAngle = getAngle(event);
                    workMatrix.set(startMatrix);
                    workMatrix.postScale(currentDistance / startDistance, currentDistance / startDistance, midPoint.x, midPoint.y);
                    workMatrix.postRotate(currentAngle - startAngle, midPoint.x, midPoint.y);
                    currentSticker.setMatrix(workMatrix);
                }
                break;

        }
    }


    /**
     * Also resets the base size, so getChangedScale returns 1 right after this call for a non-zero
     * width.
     */
    void saveBaseSize() {
        baseWidth = getWidth();
        baseHeight = getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setBitmap(bm);
    }

    /**
     * Second scratch array for mapCenter, shared by getStickerCenter and clampToView.
     */
    private final float[] tmpPoint2 = new float[2];

    public boolean handleActionDown(float x, float y) {
        touchMode = 1;
        downX = x;
        downY = y;
        // currentSticker still holds the previous gesture's sticker here, as it is reassigned only
        // below. The drag mode does not use these values, and ACTION_POINTER_DOWN replaces them.
        midPoint = getStickerCenter(); // Center of the sticker
        startDistance = getDistance(midPoint.x, midPoint.y, downX, downY);
        startAngle = getAngleBetween(midPoint.x, midPoint.y, downX, downY);
        currentSticker = getTouchedSticker(); // Find touched sticker
        if (currentSticker != null) {
            startMatrix.set(currentSticker.getMatrix());

            // Touching a hidden background makes it and the foreground visible again.
            if(!currentSticker.isVisible()) {
                currentSticker.setVisible(true);
                foregroundSticker.setVisible(true);
            }
        }
        if (currentSticker == null) return false;
        invalidate();
        return true;
    }

    public void handleActionUp() {
        touchMode = 0;
        invalidate();
    }

    public void setBackgroundStickerEnabled(boolean bgEnabled) {
        if (backgroundSticker != null) backgroundSticker.setVisible(bgEnabled);
    }

    public void setForegroundStickerEnabled(boolean image) {
        if (foregroundSticker != null) foregroundSticker.setVisible(image);
    }

    public void setBitmap(Bitmap bm) {
        bitmap = bm;
    }


    private void applyBitmapsDeferred(Bitmap foreground, Bitmap background, RectF bounds, int alpha) {

        applyBitmaps(foreground, background, bounds, alpha);
    }


    public float getDistance(float x, float y, float mx, float my) {
        double x1 = x - mx;
        double y1 = y - my;
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    public BitmapSticker getBackgroundSticker() {
        return backgroundSticker;
    }


    public float getChangedScale() {
        // Recorded width over current width: 1080 recorded and 540 now gives 2.0.
        return baseWidth * 1.0f / viewWidth;
    }


    public BitmapSticker getForegroundSticker() {
        return foregroundSticker;
    }

    public float getAngleBetween(float x, float y, float mx, float my) {
        float x20 = x - mx;
        float y20 = y - my;
        // Result lies between -180 and 180 degrees, for the vector from (mx, my) to (x, y).
        return (float) Math.toDegrees(Math.atan2(y20, x20));
    }

    public void setForegroundLocked(boolean locked) {
        this.foregroundLocked = locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    public boolean isForegroundLocked() {
        return foregroundLocked;
    }
}
