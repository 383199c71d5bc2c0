// Stand-in for gpuimage's offscreen renderer (GPUImage.getBitmapWithFilterApplied needs an EGL context, which this
// host has not got; a renderer is not rebuilt here). It keeps the filter and returns an unchanged copy of the bitmap.
package renderer;

import android.app.Activity;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EffectRenderer {
    private final Activity activity;
    private GPUImageFilter filter;

    public EffectRenderer(Activity activity) {
        this.activity = activity;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap render(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
