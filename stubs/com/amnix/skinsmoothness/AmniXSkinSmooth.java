// Stand-in for the AmniX skin-smoothing library (native, not served). It smooths plainly: the stored
// photo is softened (scaled down by 1 + level / 10 and back up) and laid over itself at level percent.
package com.amnix.skinsmoothness;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class AmniXSkinSmooth {
    private static AmniXSkinSmooth instance;
    private Bitmap stored;
    private Bitmap result;

    public static synchronized AmniXSkinSmooth getInstance() {
        if (instance == null) {
            instance = new AmniXSkinSmooth();
        }
        return instance;
    }

    public void storeBitmap(Bitmap bitmap, boolean recycle) {
        stored = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
    }

    public void initSdk() {
    }

    /** level: 0 (unchanged) .. 100. */
    public void startSkinSmoothness(float level) {
        int width = stored.getWidth(), height = stored.getHeight();
        float factor = 1 + level / 10f;
        Bitmap small = Bitmap.createScaledBitmap(stored, Math.max(1, Math.round(width / factor)),
                Math.max(1, Math.round(height / factor)), true);
        Bitmap soft = Bitmap.createScaledBitmap(small, width, height, true);
        result = stored.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(100, level)) / 100f));
        new Canvas(result).drawBitmap(soft, 0, 0, paint);
    }

    public Bitmap getBitmap() {
        return result;
    }

    public void unInitSdk() {
        stored = null;
    }

    public void onDestroy() {
        stored = null;
        result = null;
    }
}
