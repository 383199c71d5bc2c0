package com.dravidex.collagemaker.widget.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import sticker.Sticker;

/**
 * A marker the retouch screen puts on the photo to show where a reshape acts: type 0 and 1 the two
 * breasts, 2 the hips, 4 the chin. The user drags and zooms it; the deform calls read its centre,
 * bounds and radius in view px.
 */
public class MarkerSticker extends Sticker {

    /** Per type: width as a share of the view width, centre x and y as shares of the view. */
    private static final float[][] PLACES = {
            {0.25f, 0.38f, 0.40f}, {0.25f, 0.62f, 0.40f}, {0.60f, 0.50f, 0.62f}, null, {0.35f, 0.50f, 0.30f}};

    private final int markerType;
    private final Drawable drawable;
    private final Matrix savedMatrix = new Matrix();

    public MarkerSticker(Context context, int markerType, Drawable drawable) {
        this.markerType = markerType;
        this.drawable = drawable;
    }

    @Override
    public void placeIn(int viewWidth, int viewHeight) {
        float[] place = PLACES[markerType];
        float scale = viewWidth * place[0] / getWidth();
        getMatrix().setScale(scale, scale);
        getMatrix().postTranslate(viewWidth * place[1] - getWidth() * scale / 2, viewHeight * place[2] - getHeight() * scale / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    public PointF getCenter() {
        return getMappedCenter();
    }

    /** Half the marker's on-screen width. */
    public int getRadius() {
        return (int) (getWidth() * getCurrentScale() / 2);
    }

    /** Keeps the marker's place as the slider starts. */
    public void savePosition() {
        savedMatrix.set(getMatrix());
    }
}
