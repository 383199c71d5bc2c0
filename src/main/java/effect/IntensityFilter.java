package effect;

import base.EffectRenderTask;

/**
 * Multiplies the brightness by the given intensity.
 */
public class IntensityFilter extends EffectRenderTask {
    private final float intensity;

    public IntensityFilter(float intensity) {
        this.intensity = intensity;
    }
}
