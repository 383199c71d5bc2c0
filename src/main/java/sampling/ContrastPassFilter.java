package sampling;

import base.EffectRenderTask;

/**
 * Edge-preserving contrast drawn in the given number of passes.
 */
public class ContrastPassFilter extends EffectRenderTask {
    private final int passes;
    private float contrast;

    public ContrastPassFilter(int passes, float contrast) {
        this.passes = passes;
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
