/*
 * Joins three entry filters. An RGB scale then quantize branch and a secondary input meet in a
 * ToneMergeFilter, and a SaturationMergeFilter combines that result with a saturated copy of the
 * input. The fields record the last values sent, and setParameter forwards each one to its filter.
 */
package filter;

import base.FilterGroup;
import blend.SaturationMergeFilter;
import blend.ToneMergeFilter;
import color.RgbScaleFilter;
import color.SaturationFilter;
import effect.QuantizeFilter;

public class SoftAdjustGroup extends FilterGroup
{
    RgbScaleFilter rgbFilter;
    QuantizeFilter quantizeFilter;
    float brightness = 0.4f;
    float saturation = 1.2f;
    SaturationFilter saturationFilter;
    int levels=6;

    public SoftAdjustGroup()
    {

        SecondaryInputFilter input = new SecondaryInputFilter();

        rgbFilter = new RgbScaleFilter(new float[]{0.4f,0.4f,0.4f},1.0f);
        // Field initializers run first, so quantization starts with 6 levels, and the scale
        // matches brightness 0.4.
        quantizeFilter = new QuantizeFilter(0.27f,1.0f,levels);

        ToneMergeFilter sf =new ToneMergeFilter();
        rgbFilter.addTarget(quantizeFilter);
        quantizeFilter.addTarget(sf);
        input.addTarget(sf);
        // Quantized tones go to slot 0 and the secondary input to slot 1; the final merge repeats
        // this with the tone merge and the saturation filter.
        sf.registerFilterLocation(quantizeFilter,0);
        sf.registerFilterLocation(input,1);

        saturationFilter = new SaturationFilter(saturation);
        SaturationMergeFilter merge = new SaturationMergeFilter();
        sf.addTarget(merge);
        saturationFilter.addTarget(merge);
        merge.addTarget(this);
        merge.registerFilterLocation(sf,0);
        merge.registerFilterLocation(saturationFilter,1);

        registerInitialFilter(input);
        registerInitialFilter(rgbFilter);
        registerInitialFilter(saturationFilter);
        registerFilter(quantizeFilter);
        registerFilter(sf);
        registerTerminalFilter(merge);
    }

    /**
     * Saturation 12 gives 1.2. Levels 3 gives 6, and fractions are truncated, so 3.9 also gives 6.
     * Brightness 4 gives 0.4 on all three channels.
     */
    @Override
    public void setParameter(String key, float value) {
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
