/*
 * Converts between Android bitmaps and model tensors. toFloatBuffer writes each pixel's red, green
 * and blue as normalized floats into a byte buffer sized exactly for the bitmap. toBitmap goes the
 * other way, turning the first batch entry of a [batch][row][column][channel] array of 0..1 values
 * into an ARGB bitmap whose alpha can ramp up over the first originalSize rows and columns.
 * toFloatBufferDefaults fills in a default mean of 0 and std of 255 by flag bits.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public abstract class BitmapConverter {

    public static final Companion companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        public final void toFloatBuffer(Bitmap bitmap, ByteBuffer buffer, float mean, float std) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int n = width * height;

            // Three channels at four bytes per float: a 100x100 bitmap needs exactly 120000 bytes.
            if ((3 * n * 4) != buffer.capacity())
                throw new IllegalArgumentException("Capacity not same as bitmap size!");

            int[] values = new int[n];
            bitmap.getPixels(values, 0, width, 0, 0, width, height);

            // Resets the position to 0; after the loop the position sits at capacity, so a reader
            // must rewind or flip the buffer first.
            buffer.clear();
            int idx = 0;
            int pixel;
            for (int k = 0; k < height; k++) {
                for (int j = 0; j < width; j++) {
                    pixel = values[idx++];

                    // Channels are written in R, G, B order, row by row; alpha is dropped. With
                    // mean 0 and std 255 each value falls in 0..1.
                    buffer.putFloat((((pixel >> 16) & 0xFF) - mean) / std);
                    buffer.putFloat((((pixel >> 8) & 0xFF) - mean) / std);
                    buffer.putFloat(((pixel & 0xFF) - mean) / std);
                }
            }
        }

        public final Bitmap toBitmap(float[][][][] imageArray, int width, int height, int originalSize, boolean row, boolean column) {
            // For originalSize 10 this is round(25.5) = 26, giving alphas 0, 26, ..., 234 over the
            // first ten rows or columns.
            final int alphaLevel = Math.round(255 / (float) originalSize);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // alpha ramps up across the first originalSize rows and columns
            int R, G, B, A;
            int a = -alphaLevel;
            for (int j = 0; j < imageArray[0].length; j++) {
                // When row is false a stays at 255, so only the column ramp applies.
                a = row ? a + alphaLevel : 255;

                A = column ? -alphaLevel : 255;
                // Loop bounds come from the array, not from width and height, and j is the y index
                // and k the x index, so the array's rows and columns must fit inside the bitmap.
                for (int k = 0; k < imageArray[0][0].length; k++) {
                    A = column ? A + alphaLevel : 255;
                    int alpha = 255;
                    // The top-left corner uses the smaller of the two ramps, the left band uses
                    // the column ramp, the top band uses the row ramp, and everything else stays
                    // opaque.
                    if (j < originalSize && k < originalSize) {
                        alpha = Math.min(a, A);
                    } else if (j >= originalSize && k < originalSize) {
                        alpha = A;
                    } else if (j < originalSize && k >= originalSize) {
                        alpha = a;
                    }
                    // Values are scaled by 255 and truncated, with no clamping, so they are
                    // expected to lie in 0..1.
                    R = (int) (imageArray[0][j][k][0] * 255);
                    G = (int) (imageArray[0][j][k][1] * 255);
                    B = (int) (imageArray[0][j][k][2] * 255);

                    bitmap.setPixel(k, j, Color.argb(alpha, R, G, B));
                }
            }

            return bitmap;
        }

        public static void toFloatBufferDefaults(Companion bitmapConverter, Bitmap bitmap, ByteBuffer byteBuffer, float mean, float std, int i, Object obj) {
            // Bit 4 of i forces the mean to 0 and bit 8 forces std to 255; otherwise the given
            // values pass through.
            bitmapConverter.toFloatBuffer(bitmap, byteBuffer, (i & 4) != 0 ? 0.0f : mean, (i & 8) != 0 ? 255.0f : std);
        }
    }
}
