/*
 * Preset whose filter is a TextureGroup with a drawable texture resource and a layer count of 3;
 * nothing further is tuned.
 */
package filter;

import android.content.Context;

import com.dravidex.collagemaker.R;

import base.EffectRenderTask;

public class PaintWrapper extends FilterPreset
{


    public PaintWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter =new TextureGroup(context,R.drawable.carbontexture,3);
        return filter;
    }
}
