package filter;

import android.content.Context;

/**
 * Blends a drawable texture over the frame in the given number of layers.
 */
public class LayeredTextureFilter extends TextureBlendFilter {
    public LayeredTextureFilter(Context context, int textureId, int layerCount) {
        super(context, textureId, layerCount);
    }
}
