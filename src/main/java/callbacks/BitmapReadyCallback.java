package callbacks;

import android.graphics.Bitmap;

import java.util.function.BiConsumer;

/**
 * Hands a finished frame to the receiver together with the list index it was rendered for.
 */
public class BitmapReadyCallback {
    private final BiConsumer<Bitmap, Integer> receiver;
    private final int index;

    public BitmapReadyCallback(BiConsumer<Bitmap, Integer> receiver, int index) {
        this.receiver = receiver;
        this.index = index;
    }

    public void bitmapReady(Bitmap bitmap) {
        receiver.accept(bitmap, index);
    }
}
