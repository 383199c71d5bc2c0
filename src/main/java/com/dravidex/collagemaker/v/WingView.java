/*
 * Draws an image bitmap with up to three BitmapSticker layers on top and lets the user drag,
 * pinch-scale and rotate one of them by touch. setStickers builds the layers through
 * placeStickers, sizing their matrices from the view's current size, and onSizeChanged rescales
 * those matrices whenever the view is resized. onTouchEvent drives selectStickerAt,
 * transformSticker and releaseSticker, which share touchMode, baseMatrix, the touch-down point,
 * midPoint, startSpacing and startAngle. The layers are drawn in the order backgroundSticker,
 * foregroundSticker, backgroundStickersForeground; the last one copies the dragged sticker's
 * matrix so the two move together. exportBitmap renders the same stack off-screen at a requested
 * size.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import sticker.BitmapSticker;
import app.assets.ImageUtils;

public class WingView extends AppCompatImageView {
    /**
     * Snapshot of the selected sticker's matrix, taken at touch down; every move rebuilds from it,
     * so gesture deltas are applied once and not accumulated.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Scratch matrix reused on every move event and handed both to the selected sticker and to
     * backgroundStickersForeground.
     */
    private final Matrix workMatrix = new Matrix();
    /**
     * This buffer and tempPoint are passed to computeCenterPoint when the selected sticker's
     * centre is computed.
     */
    private final float[] midPointBuffer = new float[2];
    private final float[] tempPoint = new float[2];
    private Bitmap bitmap;
    private BitmapSticker foregroundSticker;
    public BitmapSticker backgroundSticker;
    public BitmapSticker backgroundStickersForeground;
    /**
     * Set by placeStickers to bitmap width over view width; for example, a 1080 px wide bitmap in
     * a 540 px view gives 2.0. The locals named scaleFactor in placeStickers and onSizeChanged
     * shadow this field.
     */
    public float scaleFactor = 1.0f;
    /**
     * 0 means idle, 1 is a one-finger drag and 2 is a two-finger scale and rotate;
     * transformSticker treats 4 as a no-op.
     */
    private int touchMode = 0;
    private float touchDownX;
    private float touchDownY;
    private PointF midPoint = new PointF();
    private float startSpacing = 0.0f;
    private float startAngle = 0.0f;
    /**
     * initWidth and initHeight are captured by initSizes, while the current values also follow
     * onSizeChanged; their ratio feeds getChangedScale.
     */
    int initWidth = 0, initHeight = 0, currentWidth = 0, currentHeight = 0;
    /**
     * Only ever backgroundSticker or null, because it is assigned from getTouchableSticker.
     */
    BitmapSticker selectedSticker;
    boolean locked = false, foregroundLocked = false;

    public WingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before layout, getWidth and getHeight are usually 0, so placeStickers calls initSizes
        // again when either stored size is zero.
        initSizes();
    }

    public void setStickers(Bitmap background, Bitmap backgroundForeground, Bitmap foreground, Matrix matrix, int p) {
        // A null matrix becomes the identity, which placeStickers later detects with equals(new
        // Matrix()) to decide whether to compute a fit scale.
        Matrix finalMatrix = matrix != null ? matrix : new Matrix();
        // When ViewCompat.isLaidOut(this) is false, placement is posted to the view's message queue so it runs
        // later on the UI thread.
        if (ViewCompat.isLaidOut(this)) {
            placeStickers(background, backgroundForeground, foreground, finalMatrix, p);
        } else {
            post(() -> placeStickersDeferred(background, backgroundForeground, foreground, finalMatrix, p));
        }
    }

    public void placeStickers(Bitmap background, Bitmap backgroundForeground, Bitmap foreground, Matrix matrix, int p) {
        if (initWidth == 0 || initHeight == 0) {
            initSizes();
        }

        Matrix workMatrix = matrix;
        // The overlay gets a larger boost (1.6 instead of 1.3) when both overlay bitmaps are
        // supplied.
        float foregroundScaleBoost = 1.3f;
        if (backgroundForeground != null && foreground != null) {
            foregroundScaleBoost = 1.6f;
        }

        if (backgroundForeground != null) {
            // This reads the foregroundSticker from an earlier call, because foregroundSticker is
            // only replaced further down, so the overlay is fitted to the previous base image's
            // opaque area.
            RectF bound = findContentBounds(foregroundSticker.bitmap);
            float width = bound.width() * 1f;
            float height = bound.height() * 1f;
            float bWidth = width / backgroundForeground.getWidth();
            float bHeight = height / backgroundForeground.getHeight();
            // Example: a 400x300 content box and a 200x200 overlay give min(2, 1.5) = 1.5; a
            // 540x960 view over a 1080x1920 bitmap gives max(0.5, 0.5) = 0.5; with a 1.3 boost the
            // overlay scale is 0.975.
            float scaleRatio = Math.min(bWidth, bHeight);
            float forScaleRatio = Math.max((currentWidth * 1f) / getForegroundSticker().bitmap.getWidth(), (currentHeight * 1f) / getForegroundSticker().bitmap.getHeight());
            float scaleFactor = scaleRatio * forScaleRatio * foregroundScaleBoost;

            // The overlay starts from the base sticker's matrix, moves to the content box's
            // top-left corner in bitmap coordinates, and is then scaled, so it follows the base
            // image's placement.
            workMatrix = new Matrix();
            float[] values = new float[9];
            foregroundSticker.getMatrix().getValues(values);
            workMatrix.set(foregroundSticker.getMatrix());
            workMatrix.preTranslate(bound.left, bound.top);
            workMatrix.preScale(scaleFactor, scaleFactor);

            backgroundSticker = new BitmapSticker(backgroundForeground);
            backgroundSticker.setMatrix(workMatrix);
            backgroundSticker.setFlag(p);

        }

        if (foreground != null) {
            // This layer takes backgroundSticker's matrix so both are drawn in the same place, and
            // transformSticker keeps them aligned during gestures.
            backgroundStickersForeground = new BitmapSticker(foreground);
            backgroundStickersForeground.setMatrix(backgroundSticker.getMatrix());
            backgroundStickersForeground.setFlag(p);
        }
        if (background != null) {
            workMatrix = matrix;
            // If the bitmap is exactly as wide as the view, neither scaleFactor nor the matrix is
            // changed.
            if (currentWidth != background.getWidth()) {
                scaleFactor = (background.getWidth() * 1f) / currentWidth;
                // Only an identity matrix triggers the fit, so a caller's matrix is kept; the
                // overlay branch's matrix is not used for the base image.
                if (workMatrix.equals(new Matrix())) {
                    // The larger ratio fills the view: a 540x960 view over a 1080x1080 bitmap
                    // gives max(0.5, 0.889) = 0.889, which scaleMatrix then multiplies by
                    // getChangedScale.
                    float forScaleRatio = Math.max((currentWidth * 1f) / background.getWidth(), (currentHeight * 1f) / background.getHeight());
                    workMatrix = scaleMatrix(new Matrix(), forScaleRatio, false);
                }
            }

            foregroundSticker = new BitmapSticker(background);
            foregroundSticker.setMatrix(workMatrix);
            foregroundSticker.setFlag(p);
        }
        invalidate();
    }

    public Matrix scaleMatrix(Matrix matrix, float scaleFactor, boolean useGraphicsChangedScale) {
        // The factor is multiplied by initWidth / currentWidth unless the flag asks for the raw
        // factor.
        float sf = getChangedScale() * scaleFactor;
        if (useGraphicsChangedScale) sf = scaleFactor;
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        Matrix scaledMatrix = new Matrix();
        // Indices 2 and 5 are the x and y translation in Android's 3x3 matrix layout; scaling them
        // keeps the position proportional, and preScale then scales the content. Translation (100,
        // 40) with sf 2 becomes (200, 80) with twice the scale.
        matrixValues[2] *= sf;
        matrixValues[5] *= sf;
        scaledMatrix.setValues(matrixValues);
        scaledMatrix.preScale(sf, sf);
        return scaledMatrix;
    }

    public float getFingerSpacing(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public PointF updateMidPoint() {
        if (selectedSticker != null) {
            // With no selected sticker, the previous midPoint is returned unchanged.
            selectedSticker.computeCenterPoint(midPoint, midPointBuffer, tempPoint);
        }
        return midPoint;
    }

    public PointF computeMidPoint(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            midPoint.set(0f, 0f);
            return midPoint;
        }
        // The midpoint of the first two pointers; (0,0) and (100,50) give (50,25).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2f, y / 2f);
        return midPoint;
    }

    public float getFingerAngle(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0.0f;
        }
        return getAngle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public void drawStickers(Canvas canvas) {

        // Drawing order sets the stacking: the overlay first, then the base image, then the
        // overlay's foreground on top.
        if (backgroundSticker != null && backgroundSticker.isVisible()) {
            backgroundSticker.draw(canvas);
        }

        if (foregroundSticker != null && foregroundSticker.isVisible()) {
            foregroundSticker.draw(canvas);
        }
        if (backgroundStickersForeground != null && backgroundStickersForeground.isVisible()) {
            backgroundStickersForeground.draw(canvas);
        }

        invalidate();
    }

    public BitmapSticker getTouchableSticker() {
        // A locked view yields null, so touch down returns false and the rest of the gesture is
        // not delivered here.
        if (isLocked()) return null;
        return backgroundSticker;
    }

    public Bitmap exportBitmap(int width, int height) {
        // These locals shadow the size fields; the stack is first rendered at the view's on-screen
        // size and then stretched to width by height.
        int currentWidth = getWidth();
        int currentHeight = getHeight();
        Bitmap finalBitmap = Bitmap.createBitmap(currentWidth, currentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        // The stored bitmap is stretched to fill the whole view rectangle, without keeping its
        // aspect ratio.
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, currentWidth, currentHeight), null);
        drawStickers(canvas);

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(newBitmap);
        newCanvas.drawBitmap(finalBitmap, null, new RectF(0, 0, width, height), null);

        return newBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn, stickers included, when ImageUtils.isUsable rejects the bitmap.
        if (!ImageUtils.isUsable(bitmap)) return;
        super.onDraw(canvas);
        drawStickers(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        currentWidth = w;
        currentHeight = h;
        // New width over old width; 540 to 1080 gives 2. scaleMatrix applies it as is, without
        // getChangedScale.
        float scaleFactor = (w * 1f) / oldw;
        if (backgroundSticker != null)
            backgroundSticker.setMatrix(scaleMatrix(backgroundSticker.getMatrix(), scaleFactor, true));
        if (foregroundSticker != null)
            foregroundSticker.setMatrix(scaleMatrix(foregroundSticker.getMatrix(), scaleFactor, true));
        if (backgroundStickersForeground != null)
            backgroundStickersForeground.setMatrix(scaleMatrix(backgroundStickersForeground.getMatrix(), scaleFactor, true));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from ACTION_DOWN tells Android this view does not want the rest
                // of the gesture.
                boolean touchActive = selectStickerAt(x, y);
                if (!touchActive) {
                    invalidate();
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                transformSticker(event);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                releaseSticker();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger sets the spacing, angle and midpoint baselines that mode 2
                // measures against.
                startSpacing = getFingerSpacing(event);
                startAngle = getFingerAngle(event);
                midPoint = computeMidPoint(event);

                if (selectedSticker != null) {
                    baseMatrix.set(selectedSticker.getMatrix());
                    touchMode = 2;
                    break;
                }
                // nothing selected: reset the mode like a pointer up

            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;

            default:
                break;
        }
        return true;
    }

    public synchronized void transformSticker(MotionEvent event) {
        // Each move rebuilds the matrix from baseMatrix. In mode 1, a touch down at (100,200)
        // followed by a move to (130,180) gives postTranslate(30, -20).
        switch (touchMode) {
            case 1:
                if (selectedSticker != null) {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    workMatrix.set(baseMatrix);
                    workMatrix.postTranslate(eventX - touchDownX, eventY - touchDownY);
                    selectedSticker.setMatrix(workMatrix);
                    setBackgroundStickersForegroundMatrix(workMatrix);
                }
                break;
            case 2:
                if (selectedSticker != null) {
                    float spacing = getFingerSpacing(event);
                    float angle = getFingerAngle(event);
                    workMatrix.set(baseMatrix);
                    // The scale is the current finger spacing over the starting spacing, so 200 px
                    // growing to 300 px gives 1.5 about the midpoint; the rotation adds the change
                    // in finger angle, in degrees.
                    workMatrix.postScale(spacing / startSpacing, spacing / startSpacing, midPoint.x, midPoint.y);
                    workMatrix.postRotate(angle - startAngle, midPoint.x, midPoint.y);
                    selectedSticker.setMatrix(workMatrix);
                    setBackgroundStickersForegroundMatrix(workMatrix);
                }
                break;
            case 4:
                break;
            default:
                break;
        }
    }

    void initSizes() {
        initWidth = getWidth();
        initHeight = getHeight();
        currentWidth = getWidth();
        currentHeight = getHeight();
    }

    public void setBackgroundStickersForegroundMatrix(Matrix matrix) {
        if (backgroundStickersForeground != null) {
            backgroundStickersForeground.setMatrix(matrix);
        }
    }

    public float getChangedScale() {
        // Example: initWidth 1080 and currentWidth 540 give 2.
        return (initWidth * 1f) / currentWidth;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is also kept in a field, because onDraw checks it and exportBitmap draws it.
        super.setImageBitmap(bitmap);
        setBitmap(bitmap);
    }

    public boolean selectStickerAt(float eventX, float eventY) {
        // Mode 1 is set even when no sticker ends up selected; the spacing and angle computed here
        // are replaced when a second finger goes down.
        touchMode = 1;
        touchDownX = eventX;
        touchDownY = eventY;
        // This runs before selectedSticker is reassigned, so the centre comes from the sticker
        // selected in the previous gesture, if any.
        midPoint = updateMidPoint();
        startSpacing = getDistance(midPoint.x, midPoint.y, touchDownX, touchDownY);
        startAngle = getAngle(midPoint.x, midPoint.y, touchDownX, touchDownY);
        selectedSticker = getTouchableSticker();
        if (selectedSticker != null) {
            baseMatrix.set(selectedSticker.getMatrix());
        }
        if (selectedSticker != null) {
            invalidate();
            return true;
        }
        return false;
    }

    public void releaseSticker() {
        touchMode = 0;
        invalidate();
    }

    public float getDistance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance: (0,0) to (3,4) gives 5.
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public BitmapSticker getBackgroundSticker() {
        return backgroundSticker;
    }

    public BitmapSticker getBackgroundStickersForeground() {
        return backgroundStickersForeground;
    }

    public void setBackgroundStickerLocked(boolean locked) {
        if (backgroundSticker != null) {
            backgroundSticker.setLocked(locked);
        }
    }

    public void setBackgroundStickersForegroundLocked(boolean locked) {
        if (backgroundStickersForeground != null) {
            backgroundStickersForeground.setLocked(locked);
        }
    }

    public void setForegroundStickerLocked(boolean locked) {
        if (foregroundSticker != null) {
            foregroundSticker.setLocked(locked);
        }
    }

    public float getAngle(float xTouch, float yTouch, float x, float y) {
        double delta_x = (xTouch - x);
        double delta_y = (yTouch - y);
        // atan2 of the first point minus the second, in the range -180 to 180 degrees; (1,1)
        // relative to (0,0) gives 45.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private void placeStickersDeferred(Bitmap background, Bitmap backgroundForeground, Bitmap foreground, Matrix matrix, int p) {
        placeStickers(background, backgroundForeground, foreground, matrix, p);
    }

    public BitmapSticker getForegroundSticker() {
        return foregroundSticker;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setForegroundLocked(boolean foregroundLocked) {
        this.foregroundLocked = foregroundLocked;
    }

    // Bounds of the non-transparent pixels; the whole bitmap if scanning fails.
    static RectF findContentBounds(Bitmap bitmap) {
        try {
            // If no opaque pixel is found, the defaults keep the whole bitmap as the result.
            int left = 0, top = 0;
            int right = bitmap.getWidth();
            int bottom = bitmap.getHeight();
            // One int per pixel; a 1080x1920 bitmap needs 2,073,600 ints, about 8.3 MB.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

            columnloop:
            for (int c = 0; c < bitmap.getWidth(); c++) {
                for (int r = 0; r < bitmap.getHeight(); r++) {
                    // getPixels was called with a stride of the bitmap width, so pixel (c, r) sits
                    // at c + width * r.
                    if (pixels[c + (bitmap.getWidth() * r)] != 0) {
                        left = c;
                        break columnloop;
                    }
                }
            }

            rowloop:
            for (int r = 0; r < bitmap.getHeight(); r++) {
                for (int c = left; c < bitmap.getWidth(); c++) {
                    if (pixels[c + (bitmap.getWidth() * r)] != 0) {
                        top = r;
                        break rowloop;
                    }
                }
            }

            columnloop2:
            for (int c = bitmap.getWidth() - 1; c >= left; c--) {
                for (int r = bitmap.getHeight() - 1; r >= top; r--) {
                    if (pixels[c + (bitmap.getWidth() * r)] != 0) {
                        right = c;
                        break columnloop2;
                    }
                }
            }

            rowloop2:
            for (int r = bitmap.getHeight() - 1; r >= top; r--) {
                for (int c = bitmap.getWidth() - 1; c >= left; c--) {
                    if (pixels[c + (bitmap.getWidth() * r)] != 0) {
                        bottom = r;
                        break rowloop2;
                    }
                }
            }

            return new RectF(left, top, right, bottom);
        } catch (Exception e) {
            // Any exception during the scan falls back to the full bitmap bounds, so callers
            // always get a rectangle back.
            e.printStackTrace();
            return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setBackgroundVisible(boolean visible) {
        if (backgroundSticker != null) backgroundSticker.setVisible(visible);
        invalidate();
    }

    public void setForegroundVisible(boolean visible) {
        if (foregroundSticker != null) foregroundSticker.setVisible(visible);
        invalidate();
    }

    /** The wing's front layer, drawn over the cut-out. */
    public void setControlsVisible(boolean visible) {
        if (backgroundStickersForeground != null) backgroundStickersForeground.setVisible(visible);
        invalidate();
    }
}
