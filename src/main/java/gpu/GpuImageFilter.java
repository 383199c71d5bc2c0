/*
 * Feeds one fixed bitmap into the EffectRenderTask targets of a preset graph. addTarget registers
 * each target once. render then passes the bitmap, with null as the second argument, to every
 * registered target in the order they were added.
 */
package gpu;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import base.EffectRenderTask;
import com.dravidex.collagemaker.tools.imageprocessing.FastImageProcessingView;

/**
 * A bitmap as the input of the preset graphs shown in the given view.
 */
public class GpuImageFilter implements FilterChain {
    private final FastImageProcessingView view;
    private final Bitmap bitmap;
    private final List<EffectRenderTask> targets = new ArrayList<>();

    public GpuImageFilter(FastImageProcessingView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void addTarget(EffectRenderTask target) {
        // Targets are compared with contains, which uses equals, so adding the same target again
        // does nothing.
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    @Override
    public void render() {
        // Loops over a copy of the list, so targets added during a frame do not disturb this loop.
        for (EffectRenderTask target : new ArrayList<>(targets)) {
            target.newFrameReady(bitmap, null);
        }
    }
}
