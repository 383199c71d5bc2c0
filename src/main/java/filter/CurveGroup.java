/*
 * Runs the input through a color adjust, a threshold pass, a tone curve and a saturation filter,
 * in that order. setParameter spreads the four keys over these stages, and the contrast key steers
 * the color adjust's saturation.
 */
package filter;

import android.graphics.Point;

import base.FilterGroup;
import color.SaturationFilter;
import color.ToneCurveFilter;
import sampling.ThresholdFilter;

public class CurveGroup extends FilterGroup
{
    ThresholdFilter thresholdFilter;
    ColorAdjustFilter colorAdjust;
    SaturationFilter saturationFilter;
    float threshold;
    float saturation = 0.8f;

    public CurveGroup()
    {
        // the threshold pass is built before the default threshold is set, so it starts at 0
        thresholdFilter = new ThresholdFilter(threshold);
        // This value is only stored; the filter keeps 0 until setParameter sets levels.
        threshold = 0.003f;

        // The same three points go to all four curves, and the output jumps from 0 to 255 between
        // inputs 122 and 123.
        Point[] p = {new Point(122, 0), new Point(123, 255), new Point(255, 255)};


        ToneCurveFilter curveFilter = new ToneCurveFilter(p, p, p, p);
        colorAdjust = new ColorAdjustFilter();
        saturationFilter = new SaturationFilter(saturation);
        colorAdjust.addTarget(thresholdFilter);
        thresholdFilter.addTarget(curveFilter);
        curveFilter.addTarget(saturationFilter);
        saturationFilter.addTarget(this);
        registerInitialFilter(colorAdjust);
        registerFilter(thresholdFilter);
        registerFilter(curveFilter);
        registerTerminalFilter(saturationFilter);
    }

    /**
     * Levels 3 gives a threshold of 0.003. A contrast value v is sent as the saturation key, so
     * the color adjust saturation becomes 0.1*v. Saturation 8 gives 0.8.
     */
    @Override
    public void setParameter(String key, float value)
    {
        if(key.equals(FilterPreset.levelsKey))
        {
            threshold=value/1000.0f;
            thresholdFilter.setThreshold(threshold);
        }
        else  if(key.equals(FilterPreset.contrastKey))
        {
            colorAdjust.setParameter(FilterPreset.saturationKey,value);
        }
        else if(key.equals(FilterPreset.brightnessKey))
        {
            colorAdjust.setParameter(FilterPreset.brightnessKey,value);
        }
        else if(key.equals(FilterPreset.saturationKey))
        {
            saturation=value/10.0f;
            saturationFilter.setSaturationLevel(saturation);
        }
    }
}
