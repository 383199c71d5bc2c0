/*
 * Preset around a GlowGroup; the constructor passes a null context, which createFilter does not
 * use.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class GlowWrapper extends FilterPreset
{



    public GlowWrapper()
    {
        filter = createFilter(null);
    }

    public EffectRenderTask createFilter(Context c)
    {
        filter = new GlowGroup();
        return filter;
    }
}
