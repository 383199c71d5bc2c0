/*
 * Preset whose filter is a PaintGroup built with the given context; no parameters are set here.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class ToneWrapper extends FilterPreset
{


    public ToneWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter = new PaintGroup(context);
        return filter;
    }
}
