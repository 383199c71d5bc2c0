package segmentation;

import android.graphics.Bitmap;

public interface SegmentationListener {
    /** The cut-out subject (photo pixels, transparent elsewhere), or null when none was found. */
    void onForegroundDetected(Bitmap cutout);
}
