package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravidex.collagemaker.activity.EraseActivity;

/**
 * The eraser's image. The bitmap is fitted to the view and can be zoomed and panned: two fingers
 * always pinch and pan, one finger pans only after setPan(true). A bitmap pixel lies at
 * screen = getTransForm() + bitmap * getCurrentZoom(). While a brush stroke is drawn, its path (in
 * bitmap coordinates) is previewed through the same transform, and the magnifier in the corner
 * shows the image under the edit point.
 */
public class TouchImageView extends AppCompatImageView {

    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 10f;
    /** The magnifier shows the image this many times larger than the view does. */
    static final float MAGNIFY = 2f;

    /** User zoom on top of the fit: 1 shows the whole bitmap. */
    public float zoom = 1f;

    private float fitScale = 1f;
    private final PointF trans = new PointF();
    private final Matrix drawMatrix = new Matrix();
    private boolean pan;
    private Bitmap bitmap;

    private final PointF last = new PointF();
    private float lastDistance;

    private Path previewPath;
    private boolean showPreview;
    private final Paint previewPaint = new Paint();

    private EraseSView eraseSView;
    private Bitmap loupeBitmap;
    private Paint loupePaint;
    private final Matrix loupeMatrix = new Matrix();

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /** Bitmap-to-view scale. */
    public float getCurrentZoom() {
        return fitScale * zoom;
    }

    /** The bitmap's top-left corner in view pixels. */
    public PointF getTransForm() {
        return new PointF(trans.x, trans.y);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public void setEraseSView(EraseSView eraseSView) {
        this.eraseSView = eraseSView;
    }

    /** Zooms about the view's centre. */
    public void setZoom(float zoom) {
        zoomAround(zoom, getWidth() / 2f, getHeight() / 2f);
        applyTransform();
    }

    /** Fits the whole bitmap, centred. */
    public void resetZoom() {
        zoom = 1f;
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            fitScale = Math.min(getWidth() / (float) bitmap.getWidth(),
                    getHeight() / (float) bitmap.getHeight());
        }
        trans.set(0, 0);
        applyTransform();
    }

    /**
     * Paint of the stroke preview, in bitmap units. Mode 1 (erase) clears, mode 2 (restore)
     * paints restoreSource; other modes show no stroke.
     */
    public void setBrushPreview(float strokeWidth, float blurRadius, int mode, Bitmap restoreSource) {
        previewPaint.reset();
        previewPaint.setAntiAlias(true);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setStrokeWidth(strokeWidth);
        if (blurRadius > 0f) previewPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        if (mode == 1) {
            previewPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else if (mode == 2 && restoreSource != null) {
            previewPaint.setShader(new BitmapShader(restoreSource, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            previewPaint.setAlpha(0);
        }
    }

    public void setPreviewPath(Path path, boolean show) {
        previewPath = path;
        showPreview = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPreview && previewPath != null) {
            canvas.save();
            canvas.concat(drawMatrix);
            canvas.drawPath(previewPath, previewPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        updateMagnifier(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                last.set(midX(event), midY(event));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float mx = midX(event), my = midY(event);
                    if (lastDistance > 0f) zoomAround(zoom * d / lastDistance, mx, my);
                    trans.offset(mx - last.x, my - last.y);
                    lastDistance = d;
                    last.set(mx, my);
                    applyTransform();
                } else if (pan) {
                    trans.offset(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                    applyTransform();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(rest), event.getY(rest));
                lastDistance = 0f;
                break;
            default:
                break;
        }
        return true;
    }

    /** Keeps the bitmap point under (px, py) in place while the zoom changes. */
    private void zoomAround(float newZoom, float px, float py) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        float ratio = newZoom / zoom;
        trans.set(px - (px - trans.x) * ratio, py - (py - trans.y) * ratio);
        zoom = newZoom;
    }

    /** Centres the bitmap along a side where it is smaller than the view, else keeps the view covered. */
    private void applyTransform() {
        if (bitmap != null) {
            float s = getCurrentZoom();
            trans.x = clamp(trans.x, getWidth() - bitmap.getWidth() * s);
            trans.y = clamp(trans.y, getHeight() - bitmap.getHeight() * s);
        }
        drawMatrix.setScale(getCurrentZoom(), getCurrentZoom());
        drawMatrix.postTranslate(trans.x, trans.y);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    private static float clamp(float t, float room) {
        if (room >= 0) return room / 2f;
        return Math.max(room, Math.min(0f, t));
    }

    /**
     * Shows the magnifier while one finger edits (not while panning): the image around the edit
     * point, drawn in the corner away from the finger.
     */
    private void updateMagnifier(MotionEvent event) {
        if (eraseSView == null) return;
        int action = event.getActionMasked();
        if (pan || bitmap == null || BrushView.currentMode == 0 || event.getPointerCount() != 1
                || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            eraseSView.setMagnifier(false, null, 0, true);
            return;
        }
        if (loupeBitmap != bitmap) {
            loupeBitmap = bitmap;
            loupePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            loupePaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        float x = event.getX();
        float y = event.getY() - (BrushView.currentMode < 5 ? EraseActivity.topOffset : 0);
        boolean leftAligned = !(x < eraseSView.cursorSize && y < eraseSView.cursorSize);
        float cx = leftAligned ? eraseSView.circleRadius
                : getResources().getDisplayMetrics().widthPixels - eraseSView.circleRadius;
        float m = getCurrentZoom() * MAGNIFY;
        float bx = (x - trans.x) / getCurrentZoom();
        float by = (y - trans.y) / getCurrentZoom();
        loupeMatrix.setScale(m, m);
        loupeMatrix.postTranslate(cx - bx * m, eraseSView.circleRadius - by * m);
        loupePaint.getShader().setLocalMatrix(loupeMatrix);
        eraseSView.setMagnifier(true, loupePaint, (int) (EraseActivity.brushWidth / 2f * MAGNIFY), leftAligned);
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2f;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2f;
    }
}
