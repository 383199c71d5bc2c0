/*
 * Preset around a CurveGroup, started with saturation 6 (level 0.6) and brightness 5, which the
 * color adjust maps to 0.
 */
package filter;

import android.content.Context;

import base.EffectRenderTask;

public class CurveWrapper extends FilterPreset
{
    public CurveWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter  =new CurveGroup();
        filter.setParameter(FilterPreset.saturationKey,6);
        filter.setParameter(FilterPreset.brightnessKey,5);
        return filter;
    }
}
