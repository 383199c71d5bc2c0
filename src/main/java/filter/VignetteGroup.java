/*
 * Wraps a whole TextureGroup between an outer color adjust and a saturation merge. The adjusted
 * texture result fills slot 0, the input saturated at 0.9 fills slot 1, and the merge output is
 * the group's. The outer color adjust and the saturation filter take the group's input.
 */
package filter;

import android.content.Context;

import base.FilterGroup;
import blend.SaturationMergeFilter;
import color.SaturationFilter;

public class VignetteGroup extends FilterGroup
{
    ColorAdjustFilter cc;


    float saturationScale = 0.9f;

    SaturationFilter blendFilter;
    public VignetteGroup(Context context,int id, int layerCount) {

        cc = new ColorAdjustFilter();

        // The nested group has its own color adjust, and parameters sent to this group reach only
        // the outer one.
        TextureGroup group = new TextureGroup(context,id,layerCount);
        // Built with 0.9; setParameter passes a new saturation on.
        blendFilter=new SaturationFilter(saturationScale);

        SaturationMergeFilter s =new SaturationMergeFilter();
        cc.addTarget(group);
        group.addTarget(s);
        blendFilter.addTarget(s);

        s.addTarget(this);
        s.registerFilterLocation(group,0);
        s.registerFilterLocation(blendFilter,1);

        registerInitialFilter(cc);
        registerFilter(group);
        registerInitialFilter(blendFilter);
        registerTerminalFilter(s);
    }

    @Override
    public void setParameter(String key, float value)
    {
        if(key.equals(FilterPreset.saturationKey))
        {
            // Tenths, e.g. 9 gives 0.9.
            saturationScale=value/10.0f;
            blendFilter.setSaturationLevel(saturationScale);
        }
        else if(key.equals(FilterPreset.brightnessKey))
        {
            cc.setParameter(key,value);
        }
        else if(key.equals(FilterPreset.contrastKey))
        {
            cc.setParameter(key,value);
        }
    }
}
