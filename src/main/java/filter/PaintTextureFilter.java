package filter;

import android.content.Context;

/**
 * Paints the frame with a brush texture in the given blend mode.
 */
public class PaintTextureFilter extends TextureBlendFilter {
    public PaintTextureFilter(Context context, int textureId, int blendMode) {
        super(context, textureId, blendMode);
    }
}
