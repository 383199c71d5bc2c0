package sampling;

import base.EffectRenderTask;

/**
 * Blur drawn in the given number of passes; strength is the sampling distance of each pass.
 */
public class MultiPassFilter extends EffectRenderTask {
    private final int passes;
    private float strength;

    public MultiPassFilter(int passes, float strength) {
        this.passes = passes;
        this.strength = strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
