/*
 * Keeps brush strokes in photo pixels and renders them two ways: live, by cutting the fitted photo
 * in onDraw so the view behind shows through, and on demand, by cutting a source bitmap and laying
 * an effect bitmap beneath it. Touches are mapped from view to photo pixels with the same
 * aspect-fit scale and centring that onDraw uses. Each down-touch opens a new stroke that carries
 * the current texture and size. Undo and redo move whole strokes between two lists, and a new
 * stroke clears the redo list. The lists are guarded by locking on strokes, so createResultBitmap
 * can take a snapshot of them.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import mosaic.ui.MosaicAdapter;

/**
 * The photo drawn over the effect layer (shown by the view behind it). The brush stamps the chosen
 * item's texture along the finger's path and each stamp cuts through the photo, so the effect shows
 * there. Strokes are kept in image pixels, so {@link #createResultBitmap} paints at full size.
 */
public class BrushTextureView extends View {
    private Bitmap image;
    private Bitmap texture;
    /**
     * brushSize applies to new strokes; pendingSize is the size previewed while the slider moves,
     * until commitBrushSize copies it over.
     */
    private float brushSize = 50, pendingSize = 50;
    private boolean showBrush;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private final Matrix fit = new Matrix();
    /**
     * DST_OUT clears destination alpha where the texture is opaque, so each stamp erases the photo
     * rather than painting on it.
     */
    private final Paint cut = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Points and size are in photo pixels; texture is the bitmap that was current when the stroke
     * began.
     */
    static class Stroke {
        final List<PointF> points = new ArrayList<>();
        final float size;
        final Bitmap texture;

        Stroke(float size, Bitmap texture) {
            this.size = size;
            this.texture = texture;
        }
    }

    public BrushTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        invalidate();
    }

    public void setMosaicItem(MosaicAdapter.MosaicItem item) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), item.previewRes);
        // A new 64 x 64 bitmap is made each time rather than redrawn in place, so strokes that
        // already hold the old texture keep their look.
        texture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(texture));
    }

    public void setBrushBitmapSize(int size) {
        pendingSize = size;
        showBrush = true;
        invalidate();
    }

    public void commitBrushSize() {
        brushSize = pendingSize;
        showBrush = false;
        invalidate();
    }

    public void undo() {
        synchronized (strokes) {
            if (!strokes.isEmpty()) undone.add(strokes.remove(strokes.size() - 1));
        }
        invalidate();
    }

    public void redo() {
        synchronized (strokes) {
            if (!undone.isEmpty()) strokes.add(undone.remove(undone.size() - 1));
        }
        invalidate();
    }

    /** The source with the effect wherever the brush went; both bitmaps have the same size. Safe off the UI thread. */
    public Bitmap createResultBitmap(Bitmap source, Bitmap effect) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        List<Stroke> done;
        synchronized (strokes) {
            // Copies each stroke and its point list under the lock, so touches that arrive during
            // the render don't change what is cut.
            done = new ArrayList<>();
            for (Stroke stroke : strokes) {
                Stroke copy = new Stroke(stroke.size, stroke.texture);
                copy.points.addAll(stroke.points);
                done.add(copy);
            }
        }
        cutStrokes(canvas, done);
        Paint under = new Paint();
        under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        // DST_OVER puts the effect only where the result is now transparent: under the cut-out
        // stamps and under any transparent source pixels.
        canvas.drawBitmap(effect, 0, 0, under);
        return result;
    }

    /** Stamps each stroke's texture every quarter brush along its path. */
    private void cutStrokes(Canvas canvas, List<Stroke> list) {
        for (Stroke stroke : list) {
            PointF last = null;
            for (PointF p : stroke.points) {
                float gap = last == null ? 0 : (float) Math.hypot(p.x - last.x, p.y - last.y);
                // Stamps are spaced at most a quarter of the brush apart. With size 40 and a 25 px
                // gap, size/4 is 10 and steps is 2, so stamps fall at the midpoint and at p. The
                // first point of a stroke has no gap and gets one stamp.
                int steps = Math.max(1, (int) (gap / (stroke.size / 4)));
                for (int i = 1; i <= steps; i++) {
                    float x = last == null ? p.x : last.x + (p.x - last.x) * i / steps;
                    float y = last == null ? p.y : last.y + (p.y - last.y) * i / steps;
                    // Each stamp is the texture stretched to a square of side stroke.size, centred
                    // on the point.
                    float r = stroke.size / 2;
                    canvas.drawBitmap(stroke.texture, null, new RectF(x - r, y - r, x + r, y + r), cut);
                }
                last = p;
            }
        }
    }

    private float scale() {
        // Aspect-fit scale: the smaller of the two ratios, so the whole photo fits inside the
        // view.
        return Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null || image.isRecycled() || getWidth() == 0) return;
        float s = scale();
        fit.setScale(s, s);
        fit.postTranslate((getWidth() - image.getWidth() * s) / 2, (getHeight() - image.getHeight() * s) / 2);
        // The offscreen layer confines the DST_OUT stamps to the photo, leaving transparency
        // through which whatever sits behind this view shows.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.concat(fit);
        canvas.drawBitmap(image, 0, 0, null);
        cutStrokes(canvas, strokes);
        canvas.restoreToCount(save);
        // The preview ring is drawn in view pixels at the centre of the view with the pending
        // diameter, outside the fitted layer.
        if (showBrush) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(0xFFFFFFFF);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, pendingSize / 2, ring);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || texture == null || getWidth() == 0) return false;
        float s = scale();
        // Inverts the fit: subtracts the centring offset, then divides by the scale to get photo
        // pixels.
        PointF p = new PointF((event.getX() - (getWidth() - image.getWidth() * s) / 2) / s,
                (event.getY() - (getHeight() - image.getHeight() * s) / 2) / s);
        synchronized (strokes) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Dividing by the scale stores the brush in photo pixels, so it matches its
                // on-screen size at the current fit: a 50 px brush at scale 0.5 becomes 100.
                strokes.add(new Stroke(brushSize / s, texture));
                undone.clear();
            }
            // Every event, the final up included, appends its point to the newest stroke.
            if (!strokes.isEmpty()) strokes.get(strokes.size() - 1).points.add(p);
        }
        invalidate();
        return true;
    }
}
