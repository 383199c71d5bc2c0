/*
 * Forwards a compositing call unchanged to the segmentation blender, passing image, mask, mask
 * transform and invert flag straight through.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import segmentation.ImageSegmenter;

/** ImageSegmenter.blendWithMask under the name that ReplaceSkyDialog uses. */
public final class BlendUtils {
    private BlendUtils() {
    }

    public static Bitmap composite(Bitmap image, Bitmap mask, Matrix maskMatrix, boolean invert) {
        return ImageSegmenter.blendWithMask(image, mask, maskMatrix, invert);
    }
}
