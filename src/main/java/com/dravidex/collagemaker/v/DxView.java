/*
 * Shows an image in a GPU filter view and lets the user drag, pinch-scale and rotate a second
 * bitmap that is blended over it. Gestures in onTouchEvent set touchMode and snapshot matrix into
 * baseMatrix. Each move rebuilds matrix from that snapshot plus the gesture's offset, scale and
 * rotation, then updateMatrix queues applyBlendEffect on the GL thread. There the blend bitmap is
 * redrawn through matrix, uploaded as a texture and named in a blend filter string. The matrices
 * and the blend bitmap are shared between the UI and GL threads, so the methods that swap or
 * render them are synchronized.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import org.wysaid.view.ImageGLSurfaceView;

import app.assets.ImageUtils;

public class DxView extends RelativeLayout {
    /**
     * Current placement of the blend bitmap; baseMatrix holds its value at the start of the
     * current gesture.
     */
    public final Matrix matrix = new Matrix();
    public final Matrix baseMatrix = new Matrix();
    /**
     * GL texture id of the transformed blend bitmap; 0 means none has been uploaded.
     */
    int blendTexture;
    private float touchStartX;

    private float touchStartY;
    /**
     * 0 is idle, 1 a one-finger drag, 2 a two-finger pinch and rotate.
     */
    private int touchMode = 0;
    private PointF midPoint = new PointF();

    private float startDistance = 0;
    private float startAngle = 0;

    public ImageGLSurfaceView glView;


    Bitmap blendBitmap;

    /**
     * Scratch arrays for mapPoint, reused so that no array is allocated per gesture.
     */
    private final float[] pointsBuffer = new float[2];

    private final float[] mappedBuffer = new float[2];

    /**
     * Both values are inserted into the blend filter string by applyBlendEffect, so a change takes
     * effect on the next render.
     */
    int doubleExposureIntensity = 80;
    String blendType = "mp";


    public DxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        glView = new ImageGLSurfaceView(getContext(), attrs);
        glView.setVisibility(VISIBLE);
        glView.setAlpha(1f);
        glView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // -1 is RelativeLayout.TRUE.
        layoutParams.addRule(CENTER_IN_PARENT, -1);
        layoutParams.addRule(ALIGN_TOP, 1);
        layoutParams.addRule(ALIGN_BOTTOM, 1);
        addView(glView, layoutParams);
    }

    /**
     * The image handler is null until the GL surface exists, so in that case the image is set from
     * the surface-created callback instead.
     */
    private void showImage(Bitmap bitmap) {
        if (glView.getImageHandler() != null) {
            glView.setImageBitmap(bitmap);
        } else {
            glView.setSurfaceCreatedCallback(() -> setImageOnSurface(bitmap));
        }
    }

    /**
     * Must run on the GL thread, as updateMatrix arranges, because it creates and deletes
     * textures.
     */
    private synchronized void applyBlendEffect() {
        // Same size as the blend bitmap. RGB_565 has no alpha, so areas the moved image no longer
        // covers stay black.
        Bitmap rescaledBitmap =
                Bitmap.createBitmap(blendBitmap.getWidth(), blendBitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(rescaledBitmap).drawBitmap(blendBitmap, matrix, null);
        int previousTexture = blendTexture;
        blendTexture = ImageUtils.loadTexture(rescaledBitmap, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        // The old texture is freed only after the new one exists; 0 means there was none.
        if (previousTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{previousTexture}, 0);
        }
        // The texture holds its own copy of the pixels, so the temporary bitmap can be recycled.
        if (ImageUtils.isUsable(rescaledBitmap)) {
            rescaledBitmap.recycle();
        }

        // For example, type mp, texture 5, an 800x600 bitmap and intensity 80 give "@krblend mp
        // [5,800,600] 80".
        setFilterEffect("@krblend " + blendType + " [" + blendTexture + "," + blendBitmap.getWidth() + "," + blendBitmap.getHeight() + "] " + doubleExposureIntensity);
    }

    /**
     * Distance between the first two pointers, or 0 when there are fewer than two.
     */
    public float pointerSpacing(MotionEvent motionEvent) {
        float spacing = 0f;
        if (motionEvent != null && motionEvent.getPointerCount() >= 2) {
            spacing = distance(motionEvent.getX(0), motionEvent.getY(0), motionEvent.getX(1), motionEvent.getY(1));
        }
        return spacing;
    }

    public PointF getMappedMidPoint() {
        mapPoint(midPoint, pointsBuffer, mappedBuffer);
        return midPoint;
    }

    /**
     * Average of the first two pointers, e.g. (100,200) and (300,400) give (200,300); (0,0) when
     * there are fewer than two. Writes into and returns the shared midPoint.
     */
    public PointF computeMidPoint(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            midPoint.set(x / 2f, y / 2f);
        } else {
            midPoint.set(0f, 0f);
        }
        return midPoint;
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from the second pointer to the first.
     */
    public float pointerAngle(MotionEvent event) {
        float angle = 0.0f;
        if (event != null && event.getPointerCount() >= 2) {
            angle = angleBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        }
        return angle;
    }

    /**
     * Sets point to the view centre, maps it through baseMatrix and writes the result back into
     * point. mappedPoints holds the input and points receives the output, following mapPoints(dst,
     * src).
     */
    public void mapPoint(PointF point, float[] points, float[] mappedPoints) {
        getCenter(point);
        mappedPoints[0] = point.x;
        mappedPoints[1] = point.y;
        mapPoints(points, mappedPoints);
        point.set(points[0], points[1]);
    }

    /**
     * Rebuilds matrix from baseMatrix each time instead of adding to it, so error does not build
     * up over a gesture. For a pinch that starts 200 px apart and is now 300 px apart, with the
     * angle going from 10 to 40 degrees, the bitmap is scaled by 1.5 and rotated 30 degrees about
     * the midpoint fixed at ACTION_POINTER_DOWN.
     */
    public synchronized void handleMove(MotionEvent event) {
        if (touchMode == 1) {
            matrix.set(baseMatrix);
            matrix.postTranslate(event.getX() - touchStartX, event.getY() - touchStartY);
            updateMatrix();
        } else if (touchMode == 2) {
            float newDistance = pointerSpacing(event);
            float newAngle = pointerAngle(event);
            float scale = newDistance / startDistance;
            float rotateAngle = newAngle - startAngle;

            matrix.set(baseMatrix);
            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
            matrix.postRotate(rotateAngle, midPoint.x, midPoint.y);
            updateMatrix();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean req = true;
        // Any other action is consumed without effect, and both UP actions end the gesture.
        int actionMasked = MotionEventCompat.getActionMasked(event);
        float x = event.getX();
        float y = event.getY();

        // POINTER_DOWN snapshots distance, angle, midpoint and matrix and switches to pinch mode.
        // After a POINTER_UP the remaining finger no longer moves the bitmap until the next
        // ACTION_DOWN.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    handleMove(event);
                    return true;
                } else if (actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
                    if (actionMasked != MotionEvent.ACTION_POINTER_UP) {
                        return true;
                    }
                } else {
                    startDistance = pointerSpacing(event);
                    startAngle = pointerAngle(event);
                    midPoint = computeMidPoint(event);
                    baseMatrix.set(matrix);
                    touchMode = 2;
                    return true;
                }
            }
            touchMode = 0;
        } else if (!beginDrag(x, y)) {
            req = false;
        }

        return req;
    }

    /**
     * Resets the placement to identity and recycles the previous bitmap. Nothing is rendered here;
     * the new bitmap appears only once updateMatrix runs.
     */
    public synchronized void setBlendBitmap(Bitmap blendBitmap) {
        matrix.set(new Matrix());
        baseMatrix.set(new Matrix());
        if (ImageUtils.isUsable(this.blendBitmap)) {
            this.blendBitmap.recycle();
            this.blendBitmap = null;
        }
        this.blendBitmap = blendBitmap;
    }

    public void setFilterEffect(String filterEffect) {
        glView.setFilterWithConfig(filterEffect);
    }

    public void setFilterIntensity(float intensity) {
        glView.setFilterIntensityForIndex(intensity, 0);
    }

    /**
     * Posted to the main thread so it can be called from any thread; setImageSourceAlt runs on the
     * caller's thread instead.
     */
    public void setImageSource(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(() -> showImage(bitmap));
    }

    public void setImageSourceAlt(Bitmap bitmap) {
        if (glView.getImageHandler() != null) {
            glView.setImageBitmap(bitmap);
        } else {
            glView.setSurfaceCreatedCallback(() -> setAltImageOnSurface(bitmap));
        }
    }

    /**
     * Starts a drag from (x,y) and always returns true. The distance and angle it stores are
     * measured from the mapped view centre to the touch point.
     */
    public boolean beginDrag(float x, float y) {
        touchMode = 1;
        touchStartX = x;
        touchStartY = y;
        midPoint = getMappedMidPoint();
        float midPointX = midPoint.x;
        float midPointY = midPoint.y;
        startDistance = distance(midPointX, midPointY, touchStartX, touchStartY);
        startAngle = angleBetween(midPointX, midPointY, touchStartX, touchStartY);
        baseMatrix.set(matrix);
        return true;
    }

    /**
     * Does nothing until a blend bitmap is set; queueEvent runs the work on the GL render thread.
     */
    public void updateMatrix() {
        if (blendBitmap != null) {
            GLSurfaceView _glView = getGLSurfaceView();
            _glView.queueEvent(() -> applyBlendEffect());
        }
    }

    private void setImageOnSurface(Bitmap bitmap) {
        glView.setImageBitmap(bitmap);
    }

    private void setAltImageOnSurface(Bitmap bitmap) {
        glView.setImageBitmap(bitmap);
    }

    public float distance(float x1, float y1, float x2, float y2) {
        double dx = (double) (x1 - x2);
        double dy = (double) (y1 - y2);

        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public ImageGLSurfaceView getGLSurfaceView() {
        return glView;
    }

    public float angleBetween(float x1, float y1, float x2, float y2) {
        double radians = Math.atan2(y1 - y2, x1 - x2);
        return (float) Math.toDegrees(radians);
    }

    public void getCenter(PointF point) {
        point.set((1.0f * (float) getWidth()) / 2f, (1.0f * (float) getHeight()) / 2.0f);
    }

    public void mapPoints(float[] dst, float[] src) {
        baseMatrix.mapPoints(dst, src);
    }

    /**
     * True once a blend bitmap is set or the placement differs from identity.
     */
    public boolean hasEdits() {
        return blendBitmap != null || !matrix.equals(new Matrix());
    }

    public void setBlendType(String blendType) {
        this.blendType = blendType;
    }

    public void setDoubleExposureIntensity(int doubleExposureIntensity) {
        this.doubleExposureIntensity = doubleExposureIntensity;
    }

    public boolean hasBlendBitmap() {
        return blendBitmap != null;
    }
}
