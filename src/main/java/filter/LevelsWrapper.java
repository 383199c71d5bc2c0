/*
 * Preset around a LevelsGroup, passing on the context its pattern texture filter is built with.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class LevelsWrapper extends FilterPreset
{
    public LevelsWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter =new LevelsGroup(context);
        return filter;
    }
}
