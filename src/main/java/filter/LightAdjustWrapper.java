/*
 * Preset around a ToneGroup built with thin = false, the shape that merges with a color copy.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class LightAdjustWrapper extends FilterPreset
{
    public LightAdjustWrapper()
    {
        filter = createFilter(null);
    }

    public EffectRenderTask createFilter(Context c)
    {
        filter = new ToneGroup(false);
        return filter;
    }
}
