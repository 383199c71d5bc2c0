package tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.tiles.BitmapConverter;
import app.tiles.TileCallback;
import app.tiles.TileDecoder;

/**
 * Arbitrary style transfer over a large image: a style vector is predicted from the 256-px style
 * image and from the 256-px content image and mixed by {@code ratio}; the full content image is then
 * read from its Uri in overlapping 512-px tiles, each tile is run through the transfer model and
 * pasted back with its overlap faded in, and {@link TileCallback#onTile} reports the percent done.
 * The model itself (the two predict/transfer steps) is supplied by the subclass.
 */
public abstract class StyleTransferTask {
    private static final int TILE_SIZE = 512;
    private static final int TILE_OVERLAP = 32;
    private TileCallback tileCallback;

    public void setTileCallback(TileCallback tileCallback) {
        this.tileCallback = tileCallback;
    }

    /** Runs on a worker thread; returns the styled image at the size of the image behind {@code contentUri}. */
    public Bitmap stylize(Context context, Bitmap content, Uri contentUri, Bitmap style, float ratio) throws IOException {
        float[] contentVector = predictStyle(Bitmap.createScaledBitmap(content, 256, 256, true));
        float[] styleVector = predictStyle(Bitmap.createScaledBitmap(style, 256, 256, true));
        for (int i = 0; i < styleVector.length; i++) {
            styleVector[i] = ratio * styleVector[i] + (1 - ratio) * contentVector[i];
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(contentUri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int tileWidth = Math.min(TILE_SIZE, bounds.outWidth), tileHeight = Math.min(TILE_SIZE, bounds.outHeight);
        int overlap = Math.min(TILE_OVERLAP, Math.min(tileWidth, tileHeight) / 2);
        TileDecoder decoder = new TileDecoder(context, contentUri, tileWidth, tileHeight, overlap);
        try {
            Bitmap result = Bitmap.createBitmap(decoder.getImageWidth(), decoder.getImageHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            ByteBuffer input = ByteBuffer.allocateDirect(tileWidth * tileHeight * 12).order(ByteOrder.nativeOrder());
            TileDecoder.TileIterator tiles = (TileDecoder.TileIterator) decoder.tiles();
            int done = 0;
            while (tiles.hasNext()) {
                Bitmap tile = tiles.next();
                BitmapConverter.companion.toFloatBuffer(tile, input, 0f, 255f);
                input.rewind();
                float[][][][] styled = transfer(input, tileWidth, tileHeight, contentVector, styleVector);
                Bitmap piece = BitmapConverter.companion.toBitmap(styled, tileWidth, tileHeight, overlap, tiles.tileTop > 0, tiles.tileLeft > 0);
                canvas.drawBitmap(piece, tiles.tileLeft, tiles.tileTop, null);
                piece.recycle();
                if (tileCallback != null) tileCallback.onTile(100 * ++done / decoder.getTileCount());
            }
            return result;
        } finally {
            decoder.release();
        }
    }

    /** The style vector of a 256x256 image. */
    protected abstract float[] predictStyle(Bitmap image256);

    /**
     * One tile through the transfer model: {@code content} holds width*height RGB floats in 0..1,
     * the answer is [1][height][width][3] in 0..1.
     */
    protected abstract float[][][][] transfer(ByteBuffer content, int width, int height, float[] contentVector, float[] styleVector);

    /** Frees the model. */
    public abstract void release();
}
