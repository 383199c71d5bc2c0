// Stand-in for the on-device segmentation model (an ML library that can't be had here). It finds
// the subject as the pixels that differ from the photo's border colour, and the sky as the pixels
// that match the top row's colour. Masks are ARGB_8888 with alpha 255 inside, 0 outside.
package segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

public class SegmentationModel {

    private static final int THRESHOLD = 60;

    public SegmentationModel(Context context) {
    }

    /** The subject's mask, or null when no pixel stands out from the border colour. */
    public Bitmap foregroundMask(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                r += Color.red(px[i]);
                g += Color.green(px[i]);
                b += Color.blue(px[i]);
                n++;
            }
        }
        return mask(px, w, h, Color.rgb((int) (r / n), (int) (g / n), (int) (b / n)), false);
    }

    /** The sky's mask, or null when nothing matches the top row's colour. */
    public Bitmap skyMask(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0;
        for (int x = 0; x < w; x++) {
            r += Color.red(px[x]);
            g += Color.green(px[x]);
            b += Color.blue(px[x]);
        }
        return mask(px, w, h, Color.rgb((int) (r / w), (int) (g / w), (int) (b / w)), true);
    }

    private static Bitmap mask(int[] px, int w, int h, int reference, boolean near) {
        boolean any = false;
        for (int i = 0; i < px.length; i++) {
            int d = Math.abs(Color.red(px[i]) - Color.red(reference)) + Math.abs(Color.green(px[i]) - Color.green(reference))
                    + Math.abs(Color.blue(px[i]) - Color.blue(reference));
            boolean inside = near == (d <= THRESHOLD);
            px[i] = inside ? Color.BLACK : Color.TRANSPARENT;
            any |= inside;
        }
        return any ? Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888) : null;
    }

    public void stop() throws IOException {
    }
}
