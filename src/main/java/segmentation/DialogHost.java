package segmentation;

import android.graphics.Bitmap;

/** SegmentationListener under the name and method that EraseActivity uses. */
public interface DialogHost extends SegmentationListener {
    void onSegmentationResult(Bitmap mask);

    @Override
    default void onForegroundDetected(Bitmap cutout) {
        onSegmentationResult(cutout);
    }
}
