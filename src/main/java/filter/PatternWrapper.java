/*
 * Preset around a single PatternTextureFilter using the shared blend mode 2. It is then tuned
 * through that filter's setParameter with saturation 0, contrast 7 and brightness 8.
 */
package filter;

import android.content.Context;

import com.dravidex.collagemaker.R;

import base.EffectRenderTask;

public class PatternWrapper extends FilterPreset
{


    public PatternWrapper(Context context)
    {
        filter = createFilter(context);
    }

    public EffectRenderTask createFilter(Context context)
    {
        filter =new PatternTextureFilter(context,R.drawable.drawingtool2, 1, blendMode,false);
        filter.setParameter(FilterPreset.saturationKey,0);
        filter.setParameter(FilterPreset.contrastKey,7);
        filter.setParameter(FilterPreset.brightnessKey,8);
        return filter;
    }
}
