package effect;

import base.EffectRenderTask;

/**
 * Posterizes to a number of levels between a low and a high luminance bound.
 */
public class QuantizeFilter extends EffectRenderTask {
    private final float low;
    private final float high;
    private float levels;

    public QuantizeFilter(float low, float high, float levels) {
        this.low = low;
        this.high = high;
        this.levels = levels;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }
}
