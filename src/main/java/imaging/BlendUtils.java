/*
 * Two names for ImageSegmenter.blendWithMask. Both forward all four arguments unchanged and return
 * its result.
 */
package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import segmentation.ImageSegmenter;

/** ImageSegmenter.blendWithMask under the names that the dialogs use. */
public final class BlendUtils {
    private BlendUtils() {
    }

    public static Bitmap applyMask(Bitmap image, Bitmap mask, Matrix maskMatrix, boolean invert) {
        return ImageSegmenter.blendWithMask(image, mask, maskMatrix, invert);
    }

    public static Bitmap applyToLayer(Bitmap image, Bitmap mask, Matrix maskMatrix, boolean invert) {
        return ImageSegmenter.blendWithMask(image, mask, maskMatrix, invert);
    }
}
