package color;

import base.EffectRenderTask;

/**
 * Mixes each pixel toward its luminance (level 0) or away from it (above 1).
 */
public class SaturationFilter extends EffectRenderTask {
    private float saturationLevel;

    public SaturationFilter(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public void setSaturationLevel(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }
}
