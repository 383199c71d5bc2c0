/*
 * Builds a two-stage chain: a multi-pass sampling filter built with 1 and 2.0 feeds a texture
 * blend of resource res in blendMode, and the blend's output is the group's.
 */
package filter;

import android.content.Context;

import base.FilterGroup;
import sampling.MultiPassFilter;

public class BlurWrapper extends FilterGroup
{
    public BlurWrapper(Context c, int res, int blendMode)
	{
        MultiPassFilter passFilter= new MultiPassFilter(1,2.0f);
        TextureBlendFilter blend = new TextureBlendFilter(c,res,blendMode);
        passFilter.addTarget(blend);
        blend.addTarget(this);

        registerInitialFilter(passFilter);
        registerTerminalFilter(blend);
    }
}
