package common;

import android.graphics.Bitmap;

import app.assets.PhotoState;

/** PhotoState under the name that the photo editor uses. */
public class ImageState extends PhotoState {
    public ImageState(Bitmap bitmap) {
        super(bitmap);
    }
}
