package filter;

import android.content.Context;

/**
 * Shades the frame with a pencil texture.
 */
public class SketchTextureFilter extends TextureBlendFilter {
    public SketchTextureFilter(Context context, int textureId) {
        super(context, textureId, 1);
    }
}
