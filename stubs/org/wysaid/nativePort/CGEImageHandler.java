// Stand-in for android-gpuimage-plus (org.wysaid, native GL image handler, not served). It renders nothing: it keeps
// the image, the filter config and intensity it is given, and its result is an unchanged copy of the image.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGEImageHandler {
    private Bitmap image;
    private String filterConfig;
    private float filterIntensity = 1.0f;
    private long filterAddress;

    public boolean initWithBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return true;
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity, boolean shouldProcess) {
        filterIntensity = intensity;
    }

    public void setFilterWithAddres(long address) {
        filterAddress = address;
    }

    public void processFilters() {
    }

    public Bitmap getResultBitmap() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        image = null;
        filterConfig = null;
        filterAddress = 0;
    }
}
