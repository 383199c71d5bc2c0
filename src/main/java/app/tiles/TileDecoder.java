/*
 * Splits a large content image into overlapping fixed-size tiles without decoding it whole. The
 * constructor opens the image through a BitmapRegionDecoder and works out the step between tiles
 * and the column and row counts. tiles() returns an iterator that walks the grid row by row and
 * decodes each region into one shared bitmap, so a tile must be used before next() is called
 * again. release() recycles the decoder, after which no more tiles can be decoded.
 */
package app.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Objects;

public final class TileDecoder {

    private final BitmapRegionDecoder decoder;
    private final int columns, rows;
    private final Bitmap bitmap;
    private final BitmapFactory.Options options;
    private final int pieceHeight;
    private final int pieceWidth;
    private final int stepY;
    private final int stepX;
    private final int imageHeight, imageWidth;

    public TileDecoder(Context context, Uri contentImageUri, int pieceWidth, int pieceHeight, int offset) throws IOException {
        this.pieceWidth = pieceWidth;
        this.pieceHeight = pieceHeight;
        // Neighbouring tiles overlap by offset pixels, so tile origins advance by the piece size
        // minus the overlap.
        this.stepX = pieceWidth - offset;
        this.stepY = pieceHeight - offset;

        bitmap = Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.ARGB_8888);

        if (offset > pieceWidth || offset > pieceHeight) {
            throw new IllegalArgumentException("Overlap offset must be less than chunk dimensions!");
        }

        final InputStream inputStream = context.getContentResolver().openInputStream(contentImageUri);
        Objects.requireNonNull(inputStream);
        try {
            // The decoder is created from the stream, so the stream can be closed right after,
            // even if creation throws.
            decoder = BitmapRegionDecoder.newInstance(inputStream, true);
        } finally {
            inputStream.close();
        }
        Objects.requireNonNull(decoder);

        imageWidth = decoder.getWidth();
        imageHeight = decoder.getHeight();
        // E.g. width 1000, piece 256, offset 32: step 224, ceil(968 / 224) = 5 columns at left 0,
        // 224, 448, 672 and 744.
        columns = (int) (float) Math.ceil((float) (imageWidth - offset) / stepX);
        rows = (int) (float) Math.ceil((float) (imageHeight - offset) / stepY);
        // every decoded tile reuses the same bitmap
        options = new BitmapFactory.Options();
        // Passing the same bitmap as inBitmap makes decodeRegion write into it instead of
        // allocating a new one per tile.
        options.inBitmap = bitmap;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final Iterator tiles() {
        return new TileIterator();
    }

    public final int getTileCount() {
        return columns * rows;
    }

    public final void release() {
        // Releases the decoder's native memory.
        decoder.recycle();
    }

    public final class TileIterator implements Iterator {

        private int row = 0;
        private int column = 0;
        /** Where the tile last returned by next() sits in the image. */
        public int tileLeft, tileTop;

        @Override
        public boolean hasNext() {
            // Iteration ends once the row index passes the last row, which the column wrap in
            // next() advances.
            return this.row < rows;
        }

        @Override
        public Bitmap next() {
            // the last column and row are aligned to the image edge
            int left;
            // Column 0 is tested first, so with a single column the tile starts at 0 rather than
            // at the right edge.
            if (column == 0)
                left = 0;
            else if (column == columns - 1) {
                // Clamping the last tile to the edge keeps it inside the image, at the cost of a
                // larger overlap with its neighbour (744 against 672 in the 1000-pixel example).
                left = imageWidth - pieceWidth;
            } else {
                left = column * stepX;
            }

            int top;
            if (row == 0)
                top = 0;
            else if (row == rows - 1) {
                top = imageHeight - pieceHeight;
            } else {
                top = row * stepY;
            }

            // Advances in row-major order: the column wraps to 0 and the row increments after the
            // last column.
            if (column < columns - 1) {
                column += 1;
            } else {
                column = 0;
                row += 1;
            }

            tileLeft = left;
            tileTop = top;
            final Rect rect = new Rect(left, top, left + pieceWidth, top + pieceHeight);
            // Returns the shared bitmap refilled with this region; the previous tile's pixels are
            // overwritten.
            return decoder.decodeRegion(rect, options);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
