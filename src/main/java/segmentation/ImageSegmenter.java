package segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds the subject (foreground) and the sky of a photo with the segmentation model, and masks
 * bitmaps with the result. Results come through the listeners, off the main thread for the
 * asynchronous calls; null means nothing was found. segmentation.BlendUtils, imaging.BlendUtils and
 * app.imaging.BlendUtils are this class under their callers' names.
 */
public class ImageSegmenter {

    public interface Listener {
        void onSkyDetected(Bitmap sky);
    }

    /** Null once stopped by its owner. */
    public SegmentationModel analyzer;
    private final SegmentationListener listener;
    private final Listener skyListener;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ImageSegmenter(Context context, SegmentationListener listener, Listener skyListener) {
        this.analyzer = new SegmentationModel(context);
        this.listener = listener;
        this.skyListener = skyListener;
    }

    /** Runs the model on a worker thread; the cut-out goes to onForegroundDetected. */
    public void detectForeground(Bitmap image) throws Exception {
        SegmentationModel model = requireModel();
        executor.execute(() -> listener.onForegroundDetected(blendWithMask(image, model.foregroundMask(image), null, false)));
    }

    /** As detectForeground, on the calling thread. */
    public void detectForegroundLegacy(Bitmap image) throws Exception {
        listener.onForegroundDetected(blendWithMask(image, requireModel().foregroundMask(image), null, false));
    }

    public void detectSky(Bitmap image) throws Exception {
        SegmentationModel model = requireModel();
        executor.execute(() -> skyListener.onSkyDetected(blendWithMask(image, model.skyMask(image), null, false)));
    }

    private SegmentationModel requireModel() {
        if (analyzer == null) throw new IllegalStateException("segmentation model stopped");
        return analyzer;
    }

    public void close() throws IOException {
        SegmentationModel model = analyzer;
        if (model != null && !executor.isShutdown()) executor.execute(() -> {
            try {
                model.stop();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        executor.shutdown();
    }

    /**
     * A copy of image that keeps the pixels under the mask's alpha (invert false) or outside it
     * (invert true). The mask is placed on the image with maskMatrix (null: identity). Null when
     * either bitmap is missing.
     */
    public static Bitmap blendWithMask(Bitmap image, Bitmap mask, Matrix maskMatrix, boolean invert) {
        if (image == null || mask == null) return null;
        int w = image.getWidth(), h = image.getHeight();
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(layer).drawBitmap(mask, maskMatrix != null ? maskMatrix : new Matrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(invert ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(layer, 0, 0, paint);
        layer.recycle();
        return result;
    }
}
