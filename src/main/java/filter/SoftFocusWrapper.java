/*
 * Preset around a SoftFocusGroup; that group takes no context, so the parameter goes unused.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class SoftFocusWrapper extends FilterPreset
{


    public SoftFocusWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter = new SoftFocusGroup();
        return filter;
    }
}
