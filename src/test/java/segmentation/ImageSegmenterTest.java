/*
 * Checks that ImageSegmenter.blendWithMask places a mask on the image with a matrix and then keeps
 * either the pixels under the mask or the pixels outside it, leaving every other pixel at 0. The
 * same image, mask and matrix are used for both modes, so each mode's result can be read against
 * the other. Two further checks cover BlendUtils.applyMask, which takes no matrix, and a null
 * mask.
 */
package segmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The masking every cut-out tool relies on: which side of the placed mask keeps the image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSegmenterTest {

    @Test
    public void maskPlacedByMatrixKeepsInsideOrOutsideAndClearsTheRest() {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        Matrix matrix = new Matrix();
        // The 10x10 mask moved by (20, 5) covers x 20..29 and y 5..14 of the 40x20 image, so (25,
        // 10) lies under it while (5, 10) and (35, 10) lie outside it on either side.
        matrix.setTranslate(20, 5);

        Bitmap inside = ImageSegmenter.blendWithMask(image, mask, matrix, false);
        assertEquals(40, inside.getWidth());
        assertEquals(Color.RED, inside.getPixel(25, 10));
        // A pixel value of 0 means every channel, alpha included, is zero.
        assertEquals(0, inside.getPixel(5, 10));
        assertEquals(0, inside.getPixel(35, 10));

        Bitmap outside = ImageSegmenter.blendWithMask(image, mask, matrix, true);
        assertEquals(0, outside.getPixel(25, 10));
        assertEquals(Color.RED, outside.getPixel(5, 10));

        // With no matrix, (15, 15) is past the mask's 10x10 size on both axes, and the test
        // expects it to be cleared.
        assertEquals(0, BlendUtils.applyMask(image, mask).getPixel(15, 15));
        // A null mask yields null rather than a bitmap.
        assertNull(ImageSegmenter.blendWithMask(image, null, matrix, false));
    }
}
