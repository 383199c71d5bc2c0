// Stand-in for android-gpuimage-plus (org.wysaid, GL image view, not served). No GL renderer runs: the view keeps
// its image in a CGEImageHandler stand-in, runs queued work at once on the calling thread, works out the viewport
// from its size and the display mode, and hands back the image unchanged as the result. With no GL surface, the
// image is drawn into the viewport on the view's own canvas, so it shows.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.wysaid.common.Viewport;
import org.wysaid.nativePort.CGEImageHandler;

/**
 * The display mode sets the viewport. Scale-to-fill covers the whole view. Aspect fit centres the
 * image at the smaller of the two scales, and aspect fill at the larger. For example, a 200×200
 * image in a 1000×500 view fits at scale 2.5, giving 500×500 at x 250, and fills at scale 5,
 * giving 1000×1000 at y -250. Filter configs and intensities, including per-index ones, are stored
 * but never change the output; setting a config clears the per-index intensities.
 */
public class ImageGLSurfaceView extends GLSurfaceView {
    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL,
        DISPLAY_ASPECT_FILL,
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private final CGEImageHandler imageHandler = new CGEImageHandler();
    private DisplayMode displayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;
    private int imageWidth;
    private int imageHeight;
    private Bitmap shown;
    private final java.util.Map<Integer, Float> indexIntensities = new java.util.HashMap<>();

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public CGEImageHandler getImageHandler() {
        return imageHandler;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
    }

    /** There is no GL surface to wait for: the callback runs at once. */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        if (callback != null) {
            callback.surfaceCreated();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && imageHandler.initWithBitmap(bitmap)) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            shown = imageHandler.getResultBitmap();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) {
            Viewport viewport = getRenderViewport();
            canvas.drawBitmap(shown, null, new Rect(viewport.x, viewport.y, viewport.x + viewport.width, viewport.y + viewport.height), null);
        }
    }

    public void setFilterWithConfig(String config) {
        imageHandler.setFilterWithConfig(config);
        indexIntensities.clear();
    }

    public void setFilterIntensity(float intensity) {
        imageHandler.setFilterIntensity(intensity, true);
    }

    public void setFilterIntensityForIndex(float intensity, int index) {
        setFilterIntensityForIndex(intensity, index, true);
    }

    public void setFilterIntensityForIndex(float intensity, int index, boolean shouldProcess) {
        indexIntensities.put(index, intensity);
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(imageHandler.getResultBitmap());
    }

    public Viewport getRenderViewport() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (displayMode == DisplayMode.DISPLAY_SCALE_TO_FILL || imageWidth == 0 || imageHeight == 0) {
            return new Viewport(0, 0, viewWidth, viewHeight);
        }
        float scaleX = viewWidth / (float) imageWidth;
        float scaleY = viewHeight / (float) imageHeight;
        float scale = displayMode == DisplayMode.DISPLAY_ASPECT_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
        int width = Math.round(imageWidth * scale);
        int height = Math.round(imageHeight * scale);
        return new Viewport((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
    }

    public void flush(boolean render, Runnable task) {
        if (task != null) {
            task.run();
        }
    }

    public void lazyFlush(boolean render, Runnable task) {
        flush(render, task);
    }

    public void runOnRenderThread(boolean render, Runnable task) {
        flush(render, task);
    }

    @Override
    public void queueEvent(Runnable task) {
        task.run();
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
