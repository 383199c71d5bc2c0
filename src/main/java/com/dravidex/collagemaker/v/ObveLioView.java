/*
 * Shows a base image with two BitmapStickers drawn over it, a background one and then a foreground
 * one. One finger drags the touched sticker, and a second finger scales and rotates it.
 * loadBitmaps places the stickers, running applyBitmaps at once or, before the first layout, later
 * through post. onDraw and exportBitmap both paint through drawStickers. The touch methods share
 * downX/downY, touchMode, startMatrix, midPoint and the start distance and angle: ACTION_DOWN
 * picks the sticker and snapshots its matrix, and every ACTION_MOVE rebuilds the sticker matrix
 * from that snapshot. locked blocks all selection, while foregroundLocked blocks only the
 * foreground.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import sticker.BitmapSticker;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;

public class ObveLioView extends AppCompatImageView {

    /**
     * Drawn after backgroundSticker so it sits on top, and hit-tested first in getTouchedSticker.
     */
    private BitmapSticker foregroundSticker;
    public BitmapSticker backgroundSticker;

    /**
     * Sticker the current gesture moves; when ACTION_DOWN hit nothing it is null and moves change
     * nothing.
     */
    BitmapSticker currentSticker;
    /**
     * First finger position at ACTION_DOWN; a drag translates by the offset from here.
     */
    private float downX, downY;
    private int touchMode = 0; // 0-none, 1-drag, 2-zoom-rotate
    private final Matrix startMatrix = new Matrix();  // Matrix at gesture start
    /**
     * Also holds the two-finger midpoint during zoom-rotate; getStickerCenter and getMidPoint
     * write into and return this same object.
     */
    private PointF midPoint = new PointF();  // Sticker center in view coords
    private final Matrix workMatrix = new Matrix();  // Temporary matrix for calculations
    private float startDistance = 0f;  // Finger distance at gesture start
    private float startAngle = 0f;  // Finger angle at gesture start
    /**
     * Scratch array handed to mapCenter together with tmpPoint.
     */
    private final float[] touchPoint = new float[2];
    /**
     * baseWidth/baseHeight keep the size recorded by saveBaseSize, which getChangedScale compares
     * with the current viewWidth.
     */
    int baseWidth = 0, baseHeight = 0;
    int viewWidth = 0, viewHeight = 0;
    boolean locked = false;
    boolean foregroundLocked = false;
    private Bitmap bitmap;
    /**
     * While this equals AppConfig.overlayColorCode no colour is painted behind the image in onDraw
     * or exportBitmap; any other value is painted first.
     */
    private int customBackgroundColor = AppConfig.overlayColorCode;

    /**
     * Foreground bitmap width divided by view width, set in applyBitmaps; a 540 px wide foreground
     * in a 1080 px view gives 0.5.
     */
    public float scale = 1f;
    public ObveLioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is not measured yet in its constructor, so these sizes are 0 here; applyBitmaps
        // records them again when it sees a zero base size.
        saveBaseSize();
    }

    public void loadBitmaps(Bitmap foreground, Bitmap background, Matrix matrix) {
        // A null matrix becomes identity, which applyBitmaps treats as no saved placement and
        // replaces with a fitted scale.
        if(matrix==null)matrix = new Matrix();

        if (ViewCompat.isLaidOut(this)) {
            applyBitmaps(foreground, background, matrix);
        } else {
            final Matrix  finalMatrix = matrix;
            // Before the first layout viewWidth and viewHeight are still 0, so the placement is
            // queued with post to run later on the UI thread.
            post(() -> applyBitmapsDeferred(foreground, background,finalMatrix));
        }
    }

    public void applyBitmaps(Bitmap foreground, Bitmap background,Matrix matrix){

        if (baseWidth == 0 || baseHeight == 0) {
            saveBaseSize();
        }
        if (background != null) {
            if (viewWidth != background.getWidth()) {
                // Cover scale: the larger ratio fills the whole view and crops the overflow. A
                // 1080x1920 view with a 540x1080 background gives max(2.0, 1.78) = 2.0.
                float scale = Math.max(viewWidth * 1.0f / background.getWidth(), viewHeight * 1.0f / background.getHeight());
                // A non-identity matrix passed in is kept as it is, restoring a saved placement.
                // Only a width mismatch triggers fitting, so with equal widths the given matrix is
                // used even when the heights differ.
                if (matrix.equals(new Matrix())) {
                    matrix = new Matrix();
                    matrix.preScale(scale, scale);
                }
            }
            backgroundSticker = new BitmapSticker(background);
            backgroundSticker.setMatrix(matrix);
        }

        if (foreground != null) {

            // If the background step above replaced the identity matrix, matrix is no longer
            // identity here, and the foreground takes the background's fitted matrix instead of
            // its own.
            if (viewWidth != foreground.getWidth()) {

                scale = foreground.getWidth() * 1.0f / viewWidth;
                if (matrix.equals(new Matrix())) {
                    float scaleVal = Math.max(viewWidth * 1.0f / foreground.getWidth(), viewHeight * 1.0f / foreground.getHeight());

                    // Passing a fresh identity through scaleMatrix leaves zero translation, so
                    // this is a plain scale by scaleVal about the origin.
                    matrix = scaleMatrix(new Matrix(), scaleVal, false);
                }
            }

            foregroundSticker = new BitmapSticker(foreground);
            foregroundSticker.setMatrix(matrix);
        }

        invalidate();
    }

    /**
     * Returns a new matrix: the input's translation is multiplied by scale, and then the matrix is
     * pre-scaled by scale, so content and offset grow together about the view origin. With
     * isViewSize the factor is first multiplied by getChangedScale. Example: translate (10, 20)
     * with scale 2 gives translate (20, 40) with its scale and rotation entries doubled.
     */
    public Matrix scaleMatrix(Matrix matrix, float scale, boolean isViewSize) {
        float userData = 1;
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


    /**
     * Distance between pointers 0 and 1, or 0 with fewer than two pointers.
     */
    public float getSpacing(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            return getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        return 0f;
    }

    /** Converts sticker's rotation +scaling center to view coords. */
    public PointF getStickerCenter() {
        // mapCenter writes into midPoint, using touchPoint and tmpPoint as scratch; with no
        // sticker selected the previous midPoint is returned unchanged.
        if (currentSticker != null) {
            currentSticker.mapCenter(midPoint, touchPoint, tmpPoint);
        }
        return midPoint;
    }
    private final float[] tmpPoint = new float[2];

    public PointF getMidPoint(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            // Both pointers' average is written into the shared midPoint; fewer than two pointers
            // give (0, 0).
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

    public void drawStickers(Canvas canvas) {
        // Background first and foreground second, so the foreground is painted over it; hidden
        // stickers are skipped.
        if (backgroundSticker != null && backgroundSticker.isVisible()) {
            backgroundSticker.draw(canvas);
        }

        if (foregroundSticker != null && foregroundSticker.isVisible()) {
            foregroundSticker.draw(canvas);
        }
        invalidate();
    }


    public BitmapSticker getTouchedSticker() {

        // locked returns null for both stickers. The foreground wins when the touch lies inside
        // its mapped opaque bounds and foregroundLocked is off; otherwise the background is tested
        // with its own contains.
        if(isLocked()) return null;

        if (isPointInBounds(foregroundSticker, downX, downY)&& !isForegroundLocked()) {
            return foregroundSticker;
        } else if (isPointInSticker(backgroundSticker, downX, downY)) {
            return backgroundSticker;
        }
        return null;
    }

    /**
     * Renders at the view's own size, then stretches the result to finalWidth x finalHeight, so
     * the aspect ratio changes when the proportions differ.
     */
    public Bitmap exportBitmap(int finalWidth, int finalHeight) {

        int wt = getWidth(); int ht = getHeight();
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        // From API 28 both buffers use RGBA_F16, 8 bytes per pixel instead of 4; a 1080x1920
        // render then takes about 16.6 MB before the final bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) conf = Bitmap.Config.RGBA_F16;
        Bitmap bg = Bitmap.createBitmap(wt, ht, conf);
        Canvas cv = new Canvas(bg);

        if (customBackgroundColor != AppConfig.overlayColorCode) {
            cv.drawColor(customBackgroundColor);
        }
        if (bitmap != null) {
            // Here the base image is stretched over the whole view, not placed by the image view's
            // scale type as super.onDraw does.
            RectF rectF = new RectF(0, 0, wt, ht);
            cv.drawBitmap(bitmap, null, rectF, null);
        }

        // Stickers are painted with the same matrices used on screen, so they land where they
        // appear in the view.
        drawStickers(cv);

        Bitmap dest = Bitmap.createBitmap(finalWidth, finalHeight, conf);
        Canvas cv1 = new Canvas(dest);
        RectF destRect = new RectF(0, 0, finalWidth, finalHeight);
        cv1.drawBitmap(bg, null, destRect, null);

        return dest;
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Nothing, not even the stickers, is drawn until ImageUtils.isUsable accepts the bitmap
        // set through setImageBitmap or setBitmap.
        if (ImageUtils.isUsable(bitmap)) {
            if (customBackgroundColor != AppConfig.overlayColorCode) {
                canvas.drawColor(customBackgroundColor);
            }
            super.onDraw(canvas);
            drawStickers(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Stickers are rescaled by the width ratio so they keep their place relative to the view:
        // shrinking from 1080 to 540 gives 0.5, halving both size and offset.
        float scale = w * 1.0f / oldw;
        if (backgroundSticker != null) {
            backgroundSticker.setMatrix(scaleMatrix(backgroundSticker.getMatrix(), scale,false));
        }
        if (foregroundSticker != null) {
            foregroundSticker.setMatrix(scaleMatrix(foregroundSticker.getMatrix(), scale,false));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = MotionEventCompat.getActionMasked(event);
        float posX = event.getX();
        float posY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no sticker is hit means this view receives no further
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
                // The second finger, pointer index 1, must land in the selected sticker's bounds
                // to start zoom-rotate. The distance, angle and midpoint taken just above become
                // the reference for every later move.
                if (currentSticker != null && isPointInBounds(currentSticker, event.getX(1), event.getY(1))) {
                    touchMode = 2; // Switch to zoom-rotate mode if second finger is on sticker
                    startMatrix.set(currentSticker.getMatrix());
                } else {
                    touchMode = 0; // Reset if second finger is off sticker
                }
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger does not drag until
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
     * Each move starts again from startMatrix rather than adding increments, so the result depends
     * only on the start and the current finger positions. In zoom-rotate, fingers 100 px apart at
     * the start and 150 px now give a scale of 1.5 about midPoint, and the change in finger angle
     * is applied as rotation about the same point.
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
     * Also resets baseWidth/baseHeight, so for a non-zero width getChangedScale returns 1 right
     * after this call.
     */
    public void saveBaseSize() {
        baseWidth = getWidth();
        baseHeight = getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    /**
     * Maps the rectangle ImageFileUtils.getNonTransparentBounds gives for the sticker bitmap
     * through the sticker matrix. mapRect yields the axis-aligned box around the result, so a
     * rotated sticker is hit across a wider region than its shape.
     */
    public boolean isPointInBounds(BitmapSticker sticker, float x, float y) {

        if (sticker == null) return false;

        RectF rectF = ImageFileUtils.getNonTransparentBounds(sticker.bitmap);

        Matrix matrix = sticker.getMatrix();

        matrix.mapRect(rectF);

        return x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setBitmap(bm);
    }

    public boolean isPointInSticker(BitmapSticker sticker, float x, float y) {
        if (sticker == null) return false;
        // Reuses tmpPoint, the same scratch array getStickerCenter passes to mapCenter.
        float[] points = this.tmpPoint;
        points[0] = x;
        points[1] = y;
        return sticker.contains(points);
    }

    public boolean handleActionDown(float x, float y) {
        touchMode = 1;
        downX = x;
        downY = y;
        // getStickerCenter runs before currentSticker is reassigned, so these three values come
        // from the previous gesture's sticker. The drag path ignores them, and ACTION_POINTER_DOWN
        // overwrites them.
        midPoint = getStickerCenter();
        startDistance = getDistance(midPoint.x, midPoint.y, downX, downY);
        startAngle = getAngleBetween(midPoint.x, midPoint.y, downX, downY);
        currentSticker = getTouchedSticker();
        if (currentSticker != null) {
            // startMatrix is the fixed base every later move in this gesture is applied to.
            startMatrix.set(currentSticker.getMatrix());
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


    private void applyBitmapsDeferred(Bitmap foreground, Bitmap background, Matrix matrix) {

        applyBitmaps(foreground, background, matrix);
    }


    public float getDistance(float x, float y, float mx, float my) {
        double x1 = x - mx;
        double y1 = y - my;
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    public BitmapSticker getBackgroundSticker() {
        return backgroundSticker;
    }

    public void setBackgroundSticker(BitmapSticker backgroundSticker) {
        this.backgroundSticker = backgroundSticker;
    }

    public float getChangedScale() {
        // Recorded width over current width: 1080 recorded and 540 now gives 2.0.
        return baseWidth * 1.0f / viewWidth;
    }

    public int getCustomBackgroundColor() {
        return customBackgroundColor;
    }

    public void setCustomBackgroundColor(int customBackgroundColor) {
        this.customBackgroundColor = customBackgroundColor;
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

    public boolean isForegroundLocked() {
        return foregroundLocked;
    }

    public void setForegroundLocked(boolean locked) {
        this.foregroundLocked = locked;

    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
