package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A drawable on the photo, with a 3D tilt (rotateX, rotateY), an in-plane rotation and an opacity
 * on top of its matrix; the three angles are in degrees about the sticker's centre.
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;
    private int rotateX, rotateY, rotation;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix tilt = getTiltMatrix();
        if (tilt == null) return;
        canvas.save();
        canvas.concat(getMatrix());
        canvas.concat(tilt);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(getAlpha());
        drawable.draw(canvas);
        canvas.restore();
    }

    /** Its matrix after the tilt, as draw concatenates them; null if edge-on. */
    @Override
    protected Matrix getDrawMatrix() {
        Matrix tilt = getTiltMatrix();
        if (tilt != null) tilt.postConcat(getMatrix());
        return tilt;
    }

    /** Maps the sticker's rectangle to its rotated, perspective-projected outline; null if edge-on. */
    Matrix getTiltMatrix() {
        float w = getWidth(), h = getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = new float[8];
        double ax = Math.toRadians(rotateX), ay = Math.toRadians(rotateY), az = Math.toRadians(rotation);
        double eye = 3.0 * Math.max(w, h);
        for (int i = 0; i < 8; i += 2) {
            double x = src[i] - w / 2, y = src[i + 1] - h / 2;
            double x1 = x * Math.cos(az) - y * Math.sin(az), y1 = x * Math.sin(az) + y * Math.cos(az);
            double x2 = x1 * Math.cos(ay), z2 = -x1 * Math.sin(ay);
            double y3 = y1 * Math.cos(ax) - z2 * Math.sin(ax), z3 = y1 * Math.sin(ax) + z2 * Math.cos(ax);
            double f = eye / (eye + z3);
            dst[i] = (float) (x2 * f + w / 2);
            dst[i + 1] = (float) (y3 * f + h / 2);
        }
        Matrix tilt = new Matrix();
        return tilt.setPolyToPoly(src, 0, dst, 0, 4) ? tilt : null;
    }

    @Override
    public int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    public int getRotateX() {
        return rotateX;
    }

    public void setRotateX(int rotateX) {
        this.rotateX = rotateX;
    }

    public int getRotateY() {
        return rotateY;
    }

    public void setRotateY(int rotateY) {
        this.rotateY = rotateY;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
