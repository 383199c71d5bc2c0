/*
 * Preset whose filter is a ToneGroup built with thin = true; that group takes no context.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class ColorAdjustWrapper extends FilterPreset
{


    public ColorAdjustWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter = new ToneGroup(true);
        return filter;
    }
}
