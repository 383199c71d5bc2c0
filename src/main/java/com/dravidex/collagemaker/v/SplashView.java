/*
 * Draws a top-layer bitmap with a hole in it, cut either by a mask shape placed with a matrix or
 * by a list of brush strokes, depending on the mode. drawLayer is the one routine behind both
 * outputs: onDraw runs it under an aspect-fit matrix, while renderResult runs it under a scale to
 * the source's size and then lays the source underneath. Touches are mapped back into image pixels
 * by inverting the same fit. In draw mode they build strokes; in shape mode one finger moves the
 * shape and two fingers scale it. Undo and redo move whole strokes between two lists.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.mask.MaskFramePair;

/**
 * The top layer (grey copy for splash, blurred copy for blur) over the photo. In shape mode (0) a
 * movable, pinch-scalable mask cuts a hole in it through which the photo shows, with its frame drawn
 * on top; in draw mode (1) brush strokes cut the hole. Shape position and strokes are kept in image
 * pixels, so {@link #renderResult(Bitmap)} composes at the photo's size.
 */
public class SplashView extends View {
    private Bitmap image;
    /**
     * This nested Sticker's matrix maps mask and frame pixels to image pixels.
     */
    private final Sticker sticker = new Sticker();
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * 0 is shape mode and 1 is draw mode; any other value cuts no hole.
     */
    private int mode;
    private float brushSize = 50;
    private boolean showBrush;
    private final Matrix fit = new Matrix();
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The last touch position in image pixels and the last distance between two fingers; a
     * lastSpan of 0 means no pinch is in progress.
     */
    private float lastX, lastY, lastSpan;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Round caps and joins give strokes smooth ends and corners; the stroke width is set per
        // stroke when drawn.
        clear.setStyle(Paint.Style.STROKE);
        clear.setStrokeCap(Paint.Cap.ROUND);
        clear.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The shape in use; {@code clear()} recycles its bitmaps. */
    public class Sticker {
        MaskFramePair pair;
        final Matrix matrix = new Matrix();

        public void clear() {
            if (pair != null) {
                // Recycles both bitmaps, so the pair must not be used anywhere afterwards.
                if (pair.mask != null) pair.mask.recycle();
                if (pair.frame != null) pair.frame.recycle();
            }
            pair = null;
        }
    }

    static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    public Sticker getSticker() {
        return sticker;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Only the first bitmap places the shape; later bitmaps keep the user's placement, which
        // is stored in image pixels.
        boolean first = image == null;
        image = bitmap;
        if (first) placeSticker();
        invalidate();
    }

    public void setCurrentSplashMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setMaskFrame(MaskFramePair pair) {
        sticker.pair = pair;
        // Each new shape is re-centred and resized, which discards the previous placement.
        placeSticker();
        invalidate();
    }

    /** Centres the shape at 60% of the photo's shorter side. */
    private void placeSticker() {
        if (image == null || sticker.pair == null || sticker.pair.mask == null) return;
        Bitmap mask = sticker.pair.mask;
        // Fits the mask's longer side to 60% of the photo's shorter side: a 1000 x 800 photo and a
        // 500 x 500 mask give 0.6 * 800 / 500 = 0.96, a 480 px square placed at (260, 160).
        float scale = 0.6f * Math.min(image.getWidth(), image.getHeight()) / Math.max(mask.getWidth(), mask.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((image.getWidth() - mask.getWidth() * scale) / 2, (image.getHeight() - mask.getHeight() * scale) / 2);
    }

    public void setBrushBitmapSize(int size) {
        // Takes effect for the next stroke straight away, and shows the preview ring until
        // endBrushStroke.
        brushSize = size;
        showBrush = true;
        invalidate();
    }

    public void endBrushStroke() {
        showBrush = false;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
    }

    public void redo() {
        if (!undone.isEmpty()) strokes.add(undone.remove(undone.size() - 1));
        invalidate();
    }

    /** The photo with the top layer over it, cut by the current mode's shape or strokes, at the photo's size. */
    public Bitmap renderResult(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scales image pixels to source pixels on each axis, so strokes and the shape land in
        // place when the source is larger than the top layer.
        float sx = source.getWidth() / (float) image.getWidth(), sy = source.getHeight() / (float) image.getHeight();
        canvas.save();
        canvas.scale(sx, sy);
        drawLayer(canvas);
        canvas.restore();
        Paint under = new Paint();
        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // DST_OVER draws the photo only where the layer is transparent, which is the hole.
        canvas.drawBitmap(source, 0, 0, under);
        return result;
    }

    /** Draws the top layer in image pixels with its hole, then the shape's frame. */
    private void drawLayer(Canvas canvas) {
        // The offscreen layer keeps the DST_OUT drawing from erasing anything drawn on the canvas
        // earlier.
        int save = canvas.saveLayer(0, 0, image.getWidth(), image.getHeight(), null);
        canvas.drawBitmap(image, 0, 0, null);
        if (mode == 0 && sticker.pair != null && sticker.pair.mask != null) {
            Paint cut = new Paint(Paint.FILTER_BITMAP_FLAG);
            cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The mask's opaque pixels erase the layer through DST_OUT, at the place set by the
            // shape's matrix.
            canvas.drawBitmap(sticker.pair.mask, sticker.matrix, cut);
        } else if (mode == 1) {
            for (Stroke stroke : strokes) {
                // One shared paint is used, with its width reset for every stroke.
                clear.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, clear);
            }
        }
        canvas.restoreToCount(save);
        // The frame is drawn after the layer is restored, so the cut does not erase it.
        if (mode == 0 && sticker.pair != null && sticker.pair.frame != null) {
            canvas.drawBitmap(sticker.pair.frame, sticker.matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
    }

    private float scale() {
        // Aspect fit: the smaller ratio keeps the whole image inside the view.
        return Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled() || getWidth() == 0) return;
        float s = scale();
        fit.setScale(s, s);
        fit.postTranslate((getWidth() - image.getWidth() * s) / 2, (getHeight() - image.getHeight() * s) / 2);
        canvas.save();
        canvas.concat(fit);
        drawLayer(canvas);
        canvas.restore();
        if (showBrush) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(0xFFFFFFFF);
            // Preview ring in view pixels at the view's centre.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, brushSize / 2, ring);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || getWidth() == 0) return false;
        float s = scale();
        // Inverts the fit by removing the centring offset and dividing by the scale, which gives
        // image pixels.
        float x = (event.getX() - (getWidth() - image.getWidth() * s) / 2) / s;
        float y = (event.getY() - (getHeight() - image.getHeight() * s) / 2) / s;
        int action = event.getActionMasked();
        if (mode == 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Stored in image pixels so the stroke keeps the width it shows on screen: a 50 px
                // brush at scale 0.5 becomes 100.
                Stroke stroke = new Stroke(brushSize / s);
                stroke.path.moveTo(x, y);
                strokes.add(stroke);
                // A new stroke drops the redo history.
                undone.clear();
            } else if (action == MotionEvent.ACTION_MOVE && !strokes.isEmpty()) {
                strokes.get(strokes.size() - 1).path.lineTo(x, y);
            }
        } else if (event.getPointerCount() >= 2) {
            // Distance between the first two pointers in view pixels; only ratios of spans are
            // used, so the unit cancels out.
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            // The first two-finger event only records a span, and scaling starts on the next move.
            // The pivot is the first pointer's position in image pixels.
            if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
                sticker.matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            lastSpan = span;
        } else {
            // Moves the shape by the change since the previous event; a down event only records
            // lastX and lastY.
            if (action == MotionEvent.ACTION_MOVE) sticker.matrix.postTranslate(x - lastX, y - lastY);
            // Resetting the span makes the next pinch start fresh rather than jump.
            lastSpan = 0;
        }
        // Recorded in every mode, so the next drag or pinch measures from this event.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
