/*
 * Gives a painted look with two branches. A multi-pass sampling filter, a quantize filter and a
 * paint texture form one branch, and a saturation filter forms the other. A SaturationMergeFilter
 * joins them as the group's output, and setParameter retunes saturation and the pass strength.
 */
package filter;

import android.content.Context;

import com.dravidex.collagemaker.R;

import base.FilterGroup;
import blend.SaturationMergeFilter;
import color.SaturationFilter;
import effect.QuantizeFilter;
import sampling.MultiPassFilter;

public class PaintGroup extends FilterGroup
{

    float contrast = 4.0f;
    float saturation = 1.0f;
    MultiPassFilter passFilter;
    SaturationFilter saturationFilter;
    public PaintGroup(Context c) {


        // Field initializers run before this body, so the pass is built with the default contrast
        // of 4.0.
        passFilter = new MultiPassFilter(2,contrast);
        PaintTextureFilter paint = new PaintTextureFilter(c,R.drawable.aquapaint,1);
        QuantizeFilter quantizeFilter = new QuantizeFilter(1/100.0f,1.0f,25.0f);

        saturationFilter = new SaturationFilter(saturation);
        passFilter.addTarget(quantizeFilter);
        quantizeFilter.addTarget(paint);
        SaturationMergeFilter merge = new SaturationMergeFilter();

        paint.addTarget(merge);
        saturationFilter.addTarget(merge);
        // Slot 0 takes the paint branch and slot 1 the saturated input.
        merge.registerFilterLocation(paint,0);
        merge.registerFilterLocation(saturationFilter,1);
        merge.addTarget(this);

        registerInitialFilter(passFilter);
        registerInitialFilter(saturationFilter);
        registerFilter(quantizeFilter);
        registerFilter(paint);
        registerTerminalFilter(merge);
    }

    @Override
    public void setParameter(String key, float value)
    {
        // Saturation 10 gives 1.0, contrast is sent unchanged as the pass strength, and other keys
        // are ignored.
        if(key.equals(FilterPreset.saturationKey))
        {
            saturation=value/10.0f;
            saturationFilter.setSaturationLevel(saturation);
        }
        else if(key.equals(FilterPreset.contrastKey))
        {
            contrast=value;
            passFilter.setStrength(contrast);
        }
    }
}
