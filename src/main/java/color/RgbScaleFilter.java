package color;

import base.EffectRenderTask;

/**
 * Scales red, green and blue by their own factors; alpha is scaled by the last argument.
 */
public class RgbScaleFilter extends EffectRenderTask {
    private final float[] rgb = new float[3];
    private final float alpha;

    public RgbScaleFilter(float[] rgb, float alpha) {
        System.arraycopy(rgb, 0, this.rgb, 0, 3);
        this.alpha = alpha;
    }

    public void setRgb(float red, float green, float blue) {
        rgb[0] = red;
        rgb[1] = green;
        rgb[2] = blue;
    }
}
