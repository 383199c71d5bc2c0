/*
 * Builds a tone image in one of two shapes chosen by thin, then merges it with a saturated copy of
 * the input. In both shapes, an RGB scale feeds quantization into slot 0 of a first merge. The
 * thin shape uses a secondary input, a SketchMergeFilter, brightness 0.6 and quantize arguments
 * 0.17 and 0.7; the other shape uses a color copy, a ToneMergeFilter, brightness 0.35 and quantize
 * arguments 0.27 and 0.9. setParameter retunes saturation, levels and brightness afterwards.
 */
package filter;

import base.FilterGroup;
import base.MultiInputFilter;
import blend.SaturationMergeFilter;
import blend.SketchMergeFilter;
import blend.ToneMergeFilter;
import color.ColorCopyFilter;
import color.RgbScaleFilter;
import color.SaturationFilter;
import effect.QuantizeFilter;

public class ToneGroup extends FilterGroup
{
    RgbScaleFilter rgbFilter;
    QuantizeFilter quantizeFilter;
    float brightness = 0.35f;
    float saturation = 1.3f;
    SaturationFilter saturationFilter;
    int levels=5;

    public ToneGroup(boolean thin)
    {

		// Typed as the shared base so each branch can assign its own merge, and the code after the
		// branch wires it the same way.
		MultiInputFilter sf;
        // Only one of these is built. The second test on thin registers that one and leaves the
        // null one out.
        SecondaryInputFilter input = null;
        ColorCopyFilter copy = null;
        if(thin)
        {
            brightness = 0.6f;
            rgbFilter = new RgbScaleFilter(new float[]{0.6f,0.6f,0.6f},1.0f);
            input = new SecondaryInputFilter();
            quantizeFilter = new QuantizeFilter(0.17f,0.7f,levels);

             sf =new SketchMergeFilter();
            rgbFilter.addTarget(quantizeFilter);
            quantizeFilter.addTarget(sf );
            input.addTarget(sf );
            sf.registerFilterLocation(quantizeFilter,0);
            sf.registerFilterLocation(input,1);
        }
        else
        {

            brightness = 0.35f;
            rgbFilter = new RgbScaleFilter(new float[]{brightness,brightness,brightness},1.0f);
            copy = new ColorCopyFilter();
            quantizeFilter = new QuantizeFilter(0.27f,0.9f,levels);

            sf =new ToneMergeFilter();
            rgbFilter.addTarget(quantizeFilter);
            quantizeFilter.addTarget(sf);
            copy.addTarget(sf);
            sf.registerFilterLocation(quantizeFilter,0);
            sf.registerFilterLocation(copy,1);
        }


        // Saturation is 1.3 here from its field initializer, and the first merge goes to slot 0 of
        // the final merge.
        saturationFilter = new SaturationFilter(saturation);
        SaturationMergeFilter merge = new SaturationMergeFilter();
        sf.addTarget(merge);
        saturationFilter.addTarget(merge);
        merge.addTarget(this);
        merge.registerFilterLocation(sf,0);
        merge.registerFilterLocation(saturationFilter,1);

        if(thin)
            registerInitialFilter(input);
        else
            registerInitialFilter(copy);
        registerInitialFilter(rgbFilter);
            registerInitialFilter(saturationFilter);
        registerFilter(quantizeFilter);
            registerFilter(sf);

        registerTerminalFilter(merge);
    }

    /**
     * Saturation 13 gives 1.3. Levels 2 gives 5, with fractions truncated. Brightness 6 gives 0.6,
     * the thin default. Other keys are ignored.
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
            brightness = value/10.0f;
            rgbFilter.setRgb(brightness,brightness,brightness);
        }
    }
}
