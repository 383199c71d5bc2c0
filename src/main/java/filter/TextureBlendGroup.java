/*
 * Chains a color adjust, a multi-pass sampling filter and a texture blend of resource res in mode
 * 1, whose output is the group's.
 */
package filter;

import android.content.Context;

import base.FilterGroup;
import sampling.MultiPassFilter;

public class TextureBlendGroup extends FilterGroup
{
    ColorAdjustFilter colorAdjust;
    public TextureBlendGroup(Context c, int res)
	{
        colorAdjust = new ColorAdjustFilter(); 
        MultiPassFilter passFilter= new MultiPassFilter(1,2.0f);
        TextureBlendFilter blend = new TextureBlendFilter(c,res,1);
        colorAdjust.addTarget(passFilter);
        passFilter.addTarget(blend);
        blend.addTarget(this);
        
        registerInitialFilter(colorAdjust);
        registerFilter(passFilter);
        registerTerminalFilter(blend);
    }




    /**
     * Only brightness and contrast reach the color adjust; saturation and levels are ignored here.
     */
    @Override
    public void setParameter(String key, float value)
	{
        if(key.equals(FilterPreset.brightnessKey))
            colorAdjust.setParameter(key, value);
        else if(key.equals(FilterPreset.contrastKey))
            colorAdjust.setParameter(key, value);
    }
}
