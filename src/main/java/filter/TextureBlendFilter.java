package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import base.EffectRenderTask;

/**
 * Blends a drawable texture over the frame with the given blend mode. The texture is decoded when the node is first
 * drawn.
 */
public class TextureBlendFilter extends EffectRenderTask {
    private final Context context;
    private final int textureId;
    private final int blendMode;
    private Bitmap texture;

    public TextureBlendFilter(Context context, int textureId, int blendMode) {
        this.context = context;
        this.textureId = textureId;
        this.blendMode = blendMode;
    }

    @Override
    protected void onInit() {
        super.onInit();
        texture = BitmapFactory.decodeResource(context.getResources(), textureId);
    }
}
