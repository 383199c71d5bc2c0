package sampling;

import base.EffectRenderTask;

/**
 * Black where the luminance is below the threshold, white above it.
 */
public class ThresholdFilter extends EffectRenderTask {
    private float threshold;

    public ThresholdFilter(float threshold) {
        this.threshold = threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
