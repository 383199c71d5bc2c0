/*
 * Single-method callback handing over a Bitmap through onBitmapReady.
 */
package collage.editor;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
