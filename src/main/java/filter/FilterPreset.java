/*
 * Base for presets that hold a display name, an enabled flag and one render task that each
 * subclass builds. The static keys name the parameters that the groups' setParameter compares with
 * equals. configure returns this, so calls can chain.
 */
package filter;

import base.EffectRenderTask;

public abstract class FilterPreset
{
    public String name = "Basic";
    public boolean enabled;

    public static int layerCount = 3;
    public static int defaultMode = 1;
    public static int blendMode = 2;

    public static String  brightnessKey = "BRIGHTNESS";
    public static String  contrastKey = "CONTRAST";
    public static String  levelsKey = "LEVELS";
    public static String  saturationKey = "SATURATION";


    protected EffectRenderTask filter;

    public FilterPreset configure(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        return this;
    }

    public EffectRenderTask getFilter()
    {
        return filter;
    }
}
