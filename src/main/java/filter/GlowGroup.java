/*
 * Chains a color adjust, a quantize filter built with 0.35, 0.5 and 4, and an intensity filter at
 * 2.0, whose output is the group's. Every parameter goes to the color adjust.
 */
package filter;

import base.FilterGroup;
import effect.IntensityFilter;
import effect.QuantizeFilter;

public class GlowGroup extends FilterGroup
{
    ColorAdjustFilter colorAdjust;

    public GlowGroup() {

        colorAdjust = new ColorAdjustFilter();
        QuantizeFilter quantizeFilter = new QuantizeFilter(0.35f,0.5f,4.0f);
        IntensityFilter intensityFilter = new IntensityFilter(2.0f);
        colorAdjust.addTarget(quantizeFilter);
        quantizeFilter.addTarget(intensityFilter);
        intensityFilter.addTarget(this);
        registerInitialFilter(colorAdjust);
        registerFilter(quantizeFilter);
        registerTerminalFilter(intensityFilter);
    }

    @Override
    public void setParameter(String key, float value)
    {
        colorAdjust.setParameter(key,value);
    }
}
