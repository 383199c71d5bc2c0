/*
 * Checks FilterUtils.blur and toGrayscale on small hand-built bitmaps. Blur must keep the size and
 * change only the pixels near a black/white edge. Grayscale must weight the channels by luminance,
 * keep alpha, and leave the input bitmap unchanged.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterUtilsTest {

    // Left half black, right half white, 120x70.
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(120, 70, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 70; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(x, y, x < 60 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @Test
    public void blurSoftensTheEdgeOnly() {
        Bitmap blurred = FilterUtils.blur(halves(), 5f);
        assertEquals(120, blurred.getWidth());
        assertEquals(70, blurred.getHeight());
        // Column 59 is the last black column before the edge at 60, so a radius-5 blur must give
        // it a mixed red value.
        int edge = Color.red(blurred.getPixel(59, 35));
        assertTrue("edge mixed: " + edge, edge > 40 && edge < 215);
        // Columns 5 and 115 lie far more than the radius from the edge, so they stay pure black
        // and white.
        assertEquals(Color.BLACK, blurred.getPixel(5, 35));
        assertEquals(Color.WHITE, blurred.getPixel(115, 35));
    }

    @Test
    public void grayscaleUsesLuminanceAndKeepsAlpha() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.argb(128, 0, 0, 255));
        Bitmap grey = FilterUtils.toGrayscale(bitmap);
        // Pure red gives 0.299 × 255 ≈ 76.2, truncated to 76 in all three channels.
        assertEquals(Color.rgb(76, 76, 76), grey.getPixel(0, 0));
        assertEquals(128, Color.alpha(grey.getPixel(1, 0)));
        // Pure blue gives 0.114 × 255 ≈ 29.1, so 29, while the pixel's alpha of 128 passes
        // through.
        assertEquals(29, Color.red(grey.getPixel(1, 0)));
        // The source bitmap still holds its original red, so toGrayscale wrote into a new bitmap.
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
    }
}
