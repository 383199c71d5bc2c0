/*
 * Overlays a layered texture. The color-adjusted, sampled input goes to slot 0 of a
 * TextureMergeFilter and an overlay source to slot 1, and the merge feeds the layered texture
 * filter, whose output is the group's. The color adjust and the overlay take the group's input,
 * and every parameter goes to the color adjust.
 */
package filter;

import android.content.Context;

import base.FilterGroup;
import blend.TextureMergeFilter;
import sampling.MultiPassFilter;

public class TextureGroup extends FilterGroup
{
    ColorAdjustFilter cc;


    public TextureGroup(Context context,int id, int layerCount) {
        cc = new ColorAdjustFilter();
        MultiPassFilter passFilter = new MultiPassFilter(1,2.0f);
        OverlaySourceFilter overlay = new OverlaySourceFilter();
        LayeredTextureFilter layered = new LayeredTextureFilter(context,id,layerCount);
        TextureMergeFilter s =new TextureMergeFilter();
        cc.addTarget(passFilter);
        passFilter.addTarget(s);
        overlay.addTarget(s);
        s.addTarget(layered);
        s.registerFilterLocation(passFilter,0);
        s.registerFilterLocation(overlay,1);

        layered.addTarget(this);
        registerInitialFilter(cc);
        registerInitialFilter(overlay);
        registerFilter(passFilter);
        registerFilter(s);
        registerTerminalFilter(layered);
    }

    @Override
    public void setParameter(String key, float value)
	{
        cc.setParameter(key,value);
    }
}
