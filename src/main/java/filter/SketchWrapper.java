/*
 * Preset around a SketchGroup, passing on the context its sketch texture filter is built with.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class SketchWrapper extends FilterPreset
{
    public SketchWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter = new SketchGroup(context);
        return filter;
    }
}
