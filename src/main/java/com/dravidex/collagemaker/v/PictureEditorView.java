/*
 * Stacks a GL image view and a drawing layer under the sticker layer it inherits, and hands the
 * photo to the GL view for filtering and for reading the filtered result back through a callback.
 * The current photo's aspect ratio sets the measured height, so a new photo requests a layout.
 * When stickers are drawn, the one with id 0 is swapped for the cut-out bitmap, scaled from photo
 * pixels to view pixels. Touch positions are recorded before the inherited touch handling runs, so
 * a retouch cursor circle can be drawn over the stickers while a finger is down.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.wysaid.view.ImageGLSurfaceView;

import collage.editor.BitmapCallback;
import sticker.DrawableSticker;
import sticker.Sticker;

/**
 * The photo (GL view, filters), the drawing layer over it and the stickers over both. Sized to the
 * photo's aspect when its height is not fixed. The cut-out (foregroundBitmap placed by
 * foregroundMatrix in photo px) is drawn where the layer placeholder (sticker id 0) stands.
 */
public class PictureEditorView extends StickerView {

    /** Retouch modes whose touches draw the circle cursor: 3 waist, 11 freehand. */
    public int touchMode;
    /**
     * Drawn in the slot of the id 0 sticker; when it is null, nothing is drawn there.
     */
    public Bitmap foregroundBitmap;
    /**
     * Maps cut-out pixels to photo pixels; drawSticker then scales the result to view pixels.
     */
    public Matrix foregroundMatrix = new Matrix();
    private final ImageGLSurfaceView glSurfaceView;
    private final DrawingView drawingView;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap currentBitmap;
    private boolean drawCirclePoint, fingerDown;
    private int circleRadius, freehandCircleRadius;
    private float fingerX, fingerY;

    public PictureEditorView(Context context) {
        this(context, null);
    }

    public PictureEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glSurfaceView = new ImageGLSurfaceView(context, null);
        // Aspect fit keeps the whole photo visible inside the GL view, whatever shape the view
        // has.
        glSurfaceView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        addView(glSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawingView = new DrawingView(context);
        addView(drawingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3f);
        circlePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY height from the parent is kept. Otherwise the height follows the photo's
        // aspect: a width of 1080 with a 4000 x 3000 photo gives 810, cut to 700 if the parent
        // allows at most 700.
        if (currentBitmap != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) * currentBitmap.getHeight() / (float) currentBitmap.getWidth());
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ImageGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    public DrawingView getBrushDrawingView() {
        return drawingView;
    }

    /** The photo shown, before the GL filter. */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public void setImageSource(Bitmap bitmap) {
        currentBitmap = bitmap;
        glSurfaceView.setImageBitmap(bitmap);
        // The measured height depends on the photo's aspect, so a new photo needs a fresh measure.
        requestLayout();
    }

    /** Keeps the photo and runs onReady once the view is attached and can take it. */
    public void setSourceBitmap(Bitmap bitmap, Runnable onReady) {
        // Unlike setImageSource, this neither passes the bitmap to the GL view nor requests a
        // layout; onReady is posted to the view's message queue and runs later on the UI thread.
        currentBitmap = bitmap;
        post(onReady);
    }

    public void setFilterEffect(String config) {
        glSurfaceView.setFilterWithConfig(config);
    }

    public void setFilterIntensity(float intensity) {
        glSurfaceView.setFilterIntensity(intensity);
    }

    /** The photo with the GL filter applied, handed over before this returns. */
    public void getFilteredBitmap(BitmapCallback callback) {
        // The callback is invoked by the GL view when its result is ready.
        glSurfaceView.getResultBitmap(callback::onBitmapReady);
    }

    public void exportBitmap(BitmapCallback callback) {
        getFilteredBitmap(callback);
    }

    /** The stickers (and the cut-out at its layer) at view size, without selection frame or icons. */
    public Bitmap createStickerBitmap() {
        // Made at view size, so sticker positions need no conversion; a view with zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : getStickers()) {
            drawSticker(canvas, sticker);
        }
        return bitmap;
    }

    @Override
    protected void drawSticker(Canvas canvas, Sticker sticker) {
        // The DrawableSticker with id 0 marks the cut-out's place in the layer order: its own
        // drawable is never drawn, and the cut-out is drawn in that slot instead.
        if (sticker instanceof DrawableSticker && sticker.id == 0L) {
            if (foregroundBitmap != null && currentBitmap != null && getWidth() > 0) {
                Matrix matrix = new Matrix(foregroundMatrix);
                // Converts photo pixels to view pixels: a 2000 px wide photo in a 1000 px wide
                // view gives scale 0.5, applied after the cut-out's own placement.
                float scale = getWidth() / (float) currentBitmap.getWidth();
                matrix.postScale(scale, scale);
                canvas.drawBitmap(foregroundBitmap, matrix, null);
            }
            // Returns even when nothing was drawn, so the id 0 sticker itself never shows.
            return;
        }
        super.drawSticker(canvas, sticker);
    }

    @Override
    protected void drawStickers(Canvas canvas) {
        super.drawStickers(canvas);
        // The cursor circle is drawn after the stickers so it sits on top, and only while it is
        // enabled and a finger is down.
        if (drawCirclePoint && fingerDown) {
            // Mode 11 uses the freehand radius; every other mode uses circleRadius.
            canvas.drawCircle(fingerX, fingerY, touchMode == 11 ? freehandCircleRadius : circleRadius, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        int action = event.getActionMasked();
        // Any action other than up or cancel, including an extra pointer going down or up, counts
        // as a finger on the view.
        fingerDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        return super.onTouchEvent(event);
    }

    public void setDrawCirclePoint(boolean drawCirclePoint) {
        this.drawCirclePoint = drawCirclePoint;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
    }

    public void setFreehandCircleRadius(int radius) {
        freehandCircleRadius = radius;
    }
}
