/**
 * Stand-in for the style-transfer network (its weights can't be had here). Its "style vector" is the
 * mean and spread of each colour channel, and its transfer gives each content pixel the style's
 * colour statistics (adaptive instance normalisation on colour). The tiling around it is
 * tiles.StyleTransferTask's own.
 */
package ai;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import tiles.StyleTransferTask;

public class MisaRoModel extends StyleTransferTask {
    private boolean loaded;

    public MisaRoModel(Context context, boolean useGpu) {
    }

    public void load() {
        loaded = true;
    }

    @Override
    protected float[] predictStyle(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        float[] sum = new float[3], squares = new float[3];
        for (int pixel : pixels) {
            for (int c = 0; c < 3; c++) {
                float v = ((pixel >> (16 - 8 * c)) & 0xFF) / 255f;
                sum[c] += v;
                squares[c] += v * v;
            }
        }
        float[] vector = new float[6];
        for (int c = 0; c < 3; c++) {
            vector[c] = sum[c] / pixels.length;
            vector[3 + c] = (float) Math.sqrt(Math.max(0, squares[c] / pixels.length - vector[c] * vector[c]));
        }
        return vector;
    }

    @Override
    protected float[][][][] transfer(ByteBuffer content, int width, int height, float[] contentVector, float[] styleVector) {
        if (!loaded) throw new IllegalStateException("model not loaded");
        float[][][][] out = new float[1][height][width][3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < 3; c++) {
                    float v = (content.getFloat() - contentVector[c]) / Math.max(contentVector[3 + c], 1e-3f);
                    out[0][y][x][c] = Math.max(0f, Math.min(1f, v * styleVector[3 + c] + styleVector[c]));
                }
            }
        }
        return out;
    }

    @Override
    public void release() {
        loaded = false;
    }
}
