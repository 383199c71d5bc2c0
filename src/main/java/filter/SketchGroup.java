/*
 * Draws a sketch. A contrast pass feeds a sketch texture filter into slot 0 of a
 * SketchMergeFilter, and a plain color copy of the input fills slot 1; the merge output is the
 * group's. The contrast pass and the copy both take the group's input.
 */
package filter;

import android.content.Context;

import com.dravidex.collagemaker.R;

import base.FilterGroup;
import blend.SketchMergeFilter;
import color.ColorCopyFilter;
import sampling.ContrastPassFilter;

public class SketchGroup extends FilterGroup
{

    ContrastPassFilter contrastFilter;
    float contrast;

    public SketchGroup(Context c)
    {
        // The default contrast is set before the contrast pass is built; setParameter pushes a new one.
        contrast = 8.0f;
        contrastFilter = new ContrastPassFilter(1,contrast);
        ColorCopyFilter copy = new ColorCopyFilter();
        SketchTextureFilter texture = new SketchTextureFilter(c,R.drawable.drawingtool1);

        SketchMergeFilter sf = new SketchMergeFilter();
        contrastFilter.addTarget(texture);
        copy.addTarget(sf);
        texture.addTarget(sf);
        sf.registerFilterLocation(texture,0);
        sf.registerFilterLocation(copy,1);
        sf.addTarget(this);

        registerInitialFilter(contrastFilter);
        registerInitialFilter(copy);
        registerFilter(texture);
        registerTerminalFilter(sf);
    }

    @Override
    public void setParameter(String key, float value)
    {
        // Only contrast is handled, and it is sent unchanged; other keys are ignored.
        if(key.equals(FilterPreset.contrastKey))
        {
            contrast = value;
            contrastFilter.setContrast(contrast);
        }
    }
}
