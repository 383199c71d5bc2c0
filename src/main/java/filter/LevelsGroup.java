/*
 * Stylizes the image with a pattern texture. Saturation, a strong contrast pass at 5.0, a quantize
 * filter with a third argument of 45 and a step count of 2 prepare the image before the pattern
 * filter, whose output is the group's. The pattern filter uses the shared layer count of 3.
 */
package filter;

import android.content.Context;

import com.dravidex.collagemaker.R;

import base.FilterGroup;
import color.SaturationFilter;
import effect.QuantizeFilter;
import effect.StepCountFilter;
import sampling.ContrastPassFilter;

public class LevelsGroup extends FilterGroup
{

    SaturationFilter saturationFilter;
    float saturation = 1.0f;
    public LevelsGroup(Context c)
    {
        ContrastPassFilter contrastFilter = new ContrastPassFilter(1,5.0f);
        saturationFilter = new SaturationFilter(saturation);
        PatternTextureFilter pattern = new PatternTextureFilter(c,R.drawable.drawingtool1, 2, FilterPreset.layerCount,true);
        QuantizeFilter quantizeFilter = new QuantizeFilter(0.3f,1.0f,45.0f);
        StepCountFilter stepFilter = new StepCountFilter(2);

        // Data flows saturation, contrast, quantize, step, pattern, whatever order they are registered in.
        saturationFilter.addTarget(contrastFilter);
        contrastFilter.addTarget(quantizeFilter);
        quantizeFilter.addTarget(stepFilter);
        stepFilter.addTarget(pattern);

        pattern.addTarget(this);

        registerInitialFilter(saturationFilter);
        registerFilter(contrastFilter);
        registerFilter(stepFilter);
        registerFilter(quantizeFilter);
        registerTerminalFilter(pattern);
    }

    @Override
    public void setParameter(String key, float value)
	{
        // Saturation 10 gives 1.0, the construction default, and the field mirrors the level last
        // sent.
        if(key.equals(FilterPreset.saturationKey))
        {
            saturation=value/10.0f;
            saturationFilter.setSaturationLevel(saturation);
        }
        else if(key.equals(FilterPreset.levelsKey))
        {
        }
    }
}
