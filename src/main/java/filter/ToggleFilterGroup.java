/*
 * Merges a plain effect in slot 0 with the input saturated at 1.4 in slot 1. isGLGen picks a
 * TextureMergeFilter; otherwise a ToggleMergeFilter is used.
 */
package filter;

import base.FilterGroup;
import base.MultiInputFilter;
import blend.TextureMergeFilter;
import blend.ToggleMergeFilter;
import color.SaturationFilter;
import effect.PlainEffectFilter;

public class ToggleFilterGroup extends FilterGroup
{
    public ToggleFilterGroup(boolean isGLGen)
    {


        PlainEffectFilter effect = new PlainEffectFilter();
        SaturationFilter saturationFilter=new SaturationFilter(1.4f);
        // Declared as the shared base type so either merge can be wired by the same calls below.
        MultiInputFilter sf;
        if(isGLGen)
            sf  = new TextureMergeFilter();
        else
            sf  = new ToggleMergeFilter();
        effect.addTarget(sf);
        saturationFilter.addTarget(sf);
        sf.addTarget(this);
        sf.registerFilterLocation(effect,0);
        sf.registerFilterLocation(saturationFilter,1);

        registerInitialFilter(effect);
        registerInitialFilter(saturationFilter);
        registerTerminalFilter(sf);
    }
}
