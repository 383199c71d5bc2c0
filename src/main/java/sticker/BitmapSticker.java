/*
 * Draws a bitmap as a sticker through the inherited matrix, and its size in sticker px is the
 * bitmap's own pixel size.
 */
package sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapSticker extends Sticker {

    public Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BitmapSticker(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Alpha is copied onto the shared paint on every draw, so an opacity change shows on the
        // next frame.
        paint.setAlpha(getAlpha());
        canvas.drawBitmap(bitmap, getMatrix(), paint);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
