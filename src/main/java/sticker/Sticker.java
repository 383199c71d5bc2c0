package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A layer drawn through its matrix (sticker px to view px). Width and height are in sticker px.
 */
public abstract class Sticker {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    /** Unique per sticker; 0 is kept for the placeholder that stands for the cut-out layer. */
    public long id = NEXT_ID.getAndIncrement();
    private final Matrix matrix = new Matrix();
    private boolean visible = true;
    private boolean locked;
    private int alpha = 255;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /** Live matrix: edits change the sticker. */
    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /** Gives a sticker that has no place yet its first one in a view of this size: fitted into half the view and centred. */
    public void placeIn(int viewWidth, int viewHeight) {
        float scale = Math.min(viewWidth / 2f / getWidth(), viewHeight / 2f / getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - getWidth() * scale) / 2f, (viewHeight - getHeight() * scale) / 2f);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A locked sticker is drawn but can't be picked by touch. */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getAlpha() {
        return alpha;
    }

    /** Opacity 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFlag(int alpha) {
        setAlpha(alpha);
    }

    /** Writes the sticker's centre in view px to out; the arrays are scratch space of length 2. */
    public void mapCenter(PointF out, float[] mapped, float[] src) {
        src[0] = getWidth() / 2f;
        src[1] = getHeight() / 2f;
        matrix.mapPoints(mapped, src);
        out.set(mapped[0], mapped[1]);
    }

    public void computeCenterPoint(PointF out, float[] mapped, float[] src) {
        mapCenter(out, mapped, src);
    }

    public PointF getMappedCenter() {
        PointF center = new PointF();
        mapCenter(center, new float[2], new float[2]);
        return center;
    }

    /** Corners in view px: left-top, right-top, left-bottom, right-bottom (x, y each). */
    public float[] getMappedCorners() {
        float[] corners = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    /** Axis-aligned box around the mapped sticker, in view px. */
    public RectF getBoundRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** The matrix draw maps the sticker's rectangle with; null when it shows nothing. */
    protected Matrix getDrawMatrix() {
        return matrix;
    }

    /** Whether the view point xy lies on the (possibly rotated) sticker as drawn. */
    public boolean contains(float[] xy) {
        Matrix inverse = new Matrix(), drawn = getDrawMatrix();
        if (drawn == null || !drawn.invert(inverse)) return false;
        float[] p = {xy[0], xy[1]};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    /** Scale of the matrix along x (the sticker's own axes keep their ratio). */
    public float getCurrentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }
}
