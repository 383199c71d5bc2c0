/*
 * Chains a color adjust, a multi-pass sampling filter built with 1 and 2.0, and a color strength
 * filter at 0.4, whose output is the group's. Every parameter goes to the color adjust.
 */
package filter;

import base.FilterGroup;
import color.ColorStrengthFilter;
import sampling.MultiPassFilter;

public class SoftFocusGroup extends FilterGroup
{

    ColorAdjustFilter colorAdjust;
    public SoftFocusGroup() {
        colorAdjust = new ColorAdjustFilter();
        MultiPassFilter passFilter = new MultiPassFilter(1,2.0f);
        ColorStrengthFilter strengthFilter = new ColorStrengthFilter(0.4f);
        colorAdjust.addTarget(passFilter);
        passFilter.addTarget(strengthFilter);
        strengthFilter.addTarget(this);
        registerInitialFilter(colorAdjust);
        registerFilter(passFilter);
        registerTerminalFilter(strengthFilter);
    }

    @Override
    public void setParameter(String key, float value)
    {
        colorAdjust.setParameter(key,value);
    }
}
