package filter;

import android.content.Context;

/**
 * Draws the frame as a pattern of the texture, in the given layers and blend mode, optionally inverted, with its own
 * saturation, contrast and brightness (the same slider mappings as ColorAdjustFilter).
 */
public class PatternTextureFilter extends TextureBlendFilter {
    private final int layerCount;
    private final boolean inverted;
    private float saturation = 1.0f;
    private float contrast = 1.0f;
    private float brightness = 0.0f;

    public PatternTextureFilter(Context context, int textureId, int layerCount, int blendMode, boolean inverted) {
        super(context, textureId, blendMode);
        this.layerCount = layerCount;
        this.inverted = inverted;
    }

    @Override
    public void setParameter(String key, float value) {
        if (key.equals(FilterPreset.brightnessKey)) {
            brightness = -0.3f + 0.06f * value;
        } else if (key.equals(FilterPreset.saturationKey)) {
            saturation = 0.1f * value;
        } else if (key.equals(FilterPreset.contrastKey)) {
            contrast = 0.5f + 0.15f * value;
        }
    }
}
