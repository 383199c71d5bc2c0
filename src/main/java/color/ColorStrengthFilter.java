package color;

import base.EffectRenderTask;

/**
 * Mixes the colours in at the given strength.
 */
public class ColorStrengthFilter extends EffectRenderTask {
    private final float strength;

    public ColorStrengthFilter(float strength) {
        this.strength = strength;
    }
}
