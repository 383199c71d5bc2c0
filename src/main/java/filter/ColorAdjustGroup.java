/*
 * Builds a quantized tone image, merges it with an untouched copy, textures it, and merges that
 * with a saturated copy of the input. The contrast pass, the copy and the saturation filter take
 * the group's input; the branches meet first in a ToneMergeFilter and then in a
 * SaturationMergeFilter, whose output is the group's. setParameter keeps the fields in step with
 * the filters it retunes.
 */
package filter;

import android.content.Context;

import base.FilterGroup;
import blend.SaturationMergeFilter;
import blend.ToneMergeFilter;
import color.ColorCopyFilter;
import color.RgbScaleFilter;
import color.SaturationFilter;
import effect.QuantizeFilter;
import sampling.ContrastPassFilter;

public class ColorAdjustGroup extends FilterGroup
{
    RgbScaleFilter rgbFilter;
    ContrastPassFilter contrastFilter;
    QuantizeFilter quantizeFilter;
    float brightness = 0.35f;
    float saturation = 1.3f;
    SaturationFilter saturationFilter;
    int levels=5;
    float contrast;

    public ColorAdjustGroup(Context c, int res, int mode)
    {
        // The default contrast is set before the contrast pass is built with it.
        contrast = 2.0f;
        contrastFilter= new ContrastPassFilter(1,contrast);
        rgbFilter = new RgbScaleFilter(new float[]{0.35f,0.35f,0.35f},1.0f);
        ColorCopyFilter copy = new ColorCopyFilter();
        quantizeFilter = new QuantizeFilter(0.27f,0.9f,levels);

        ToneMergeFilter sf =new ToneMergeFilter();
        // Path: contrast, RGB scale, then quantize into merge slot 0, while the copy fills slot 1.
        contrastFilter.addTarget(rgbFilter);
        rgbFilter.addTarget(quantizeFilter);
        quantizeFilter.addTarget(sf);
        copy.addTarget(sf);
        sf.registerFilterLocation(quantizeFilter,0);
        sf.registerFilterLocation(copy,1);

        // The merged tone image passes through the texture blend into slot 0 of the final merge,
        // and the saturation filter fills slot 1.
        TextureBlendFilter blend = new TextureBlendFilter(c,res,mode);
        saturationFilter = new SaturationFilter(saturation);
        sf.addTarget(blend);
        SaturationMergeFilter merge = new SaturationMergeFilter();
        blend.addTarget(merge);
        saturationFilter.addTarget(merge);
        merge.addTarget(this);
        merge.registerFilterLocation(blend,0);
        merge.registerFilterLocation(saturationFilter,1);

        // Filters that take the group's input are registered as initial, inner ones plainly, and
        // the final merge as terminal.
        registerInitialFilter(contrastFilter);
        registerInitialFilter(copy);
        registerFilter(rgbFilter);
        registerInitialFilter(saturationFilter);
        registerFilter(sf);
        registerFilter(blend);
        registerFilter(quantizeFilter);
        registerTerminalFilter(merge);
    }

    /**
     * Saturation 13 gives 1.3. Levels 2.7 gives (int)5.7 = 5. Brightness 6 gives 0.2+0.15 = 0.35,
     * matching the default. Contrast passes through unchanged, and other keys are ignored.
     */
    @Override
    public void setParameter(String key, float value)
    {
        if(key.equals(FilterPreset.saturationKey))
        {
            saturation=value/10.0f;
            saturationFilter.setSaturationLevel(saturation);
        }
        else if(key.equals(FilterPreset.levelsKey))
        {
            levels = (int)(value+3);
            quantizeFilter.setLevels(levels);
        }
        else if(key.equals(FilterPreset.brightnessKey))
        {
            brightness = (0.2f+value/40.0f);
            rgbFilter.setRgb(brightness,brightness,brightness);
        }
        else if(key.equals(FilterPreset.contrastKey))
        {
            contrast = value;
            contrastFilter.setContrast(contrast);
        }
    }
}
