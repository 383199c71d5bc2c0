package segmentation;

import android.content.Context;
import android.graphics.Bitmap;

/** ImageSegmenter under the names that EraseActivity uses. */
public class BlendUtils extends ImageSegmenter {

    public BlendUtils(Context context, SegmentationListener listener, Listener skyListener) {
        super(context, listener, skyListener);
    }

    public void segment(Bitmap image) throws Exception {
        detectForeground(image);
    }

    public void segmentFallback(Bitmap image) throws Exception {
        detectForegroundLegacy(image);
    }

    /** Keeps source's pixels under the mask's alpha; the mask lies on source unmoved. */
    public static Bitmap applyMask(Bitmap source, Bitmap mask) {
        return blendWithMask(source, mask, null, false);
    }
}
