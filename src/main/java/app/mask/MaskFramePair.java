package app.mask;

import android.graphics.Bitmap;

/**
 * A splash or blur shape: the mask whose opaque pixels reveal the photo, and the frame (or shadow)
 * drawn over it.
 */
public class MaskFramePair {
    public final Bitmap mask;
    public final Bitmap frame;

    public MaskFramePair(Bitmap mask, Bitmap frame) {
        this.mask = mask;
        this.frame = frame;
    }
}
