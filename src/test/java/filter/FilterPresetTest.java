/*
 * Loads the presets from FilterUtils and renders each one through a RenderPipeline, fed by a
 * GpuImageFilter that holds a 40x30 photo, counting the frames the preset's callback delivers. The
 * second test sets slider values on two filter groups and reads private fields of their inner
 * filters through reflection, to check how each slider value maps to a filter value.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import callbacks.BitmapReadyCallback;
import gpu.GpuImageFilter;
import rendering.RenderPipeline;

@RunWith(RobolectricTestRunner.class)
public class FilterPresetTest {

    @Test
    public void everyLookRendersOnceThroughItsWholeGraph() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // getPresets returns a raw ArrayList, which is why each element is cast to FilterPreset.
        ArrayList presets = FilterUtils.getPresets(activity);
        assertEquals(11, presets.size());
        // The first preset carries no filter, so the render loop starts at index 1.
        assertNull(((FilterPreset) presets.get(0)).getFilter());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int i = 1; i < presets.size(); i++) {
            List<Bitmap> frames = new ArrayList<>();
            FilterPreset preset = (FilterPreset) presets.get(i);
            // Every frame the preset's last filter produces is collected; the index i passed with
            // the callback is not read.
            preset.getFilter().setCallback(new BitmapReadyCallback((bitmap, index) -> frames.add(bitmap), i));
            GpuImageFilter input = new GpuImageFilter(null, photo);
            // Wires the photo input into the preset's graph, so rendering the pipeline runs the
            // whole chain.
            input.addTarget(preset.getFilter());
            RenderPipeline pipeline = new RenderPipeline();
            pipeline.addFilter(input);
            pipeline.startRendering();
            // One startRendering must yield exactly one frame, and preset.name labels a failure.
            assertEquals(preset.name, 1, frames.size());
            assertEquals(40, frames.get(0).getWidth());
        }
    }

    @Test
    public void slidersSetTheirGroupsParameters() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LevelsGroup levels = (LevelsGroup) new LevelsWrapper(activity).getFilter();
        levels.setParameter(FilterPreset.saturationKey, 5);
        // Saturation slider 5 is expected to set saturationLevel to 0.5.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(levels.saturationFilter, "saturationLevel"), 1e-6f);

        ToneGroup tone = new ToneGroup(true);
        tone.setParameter(FilterPreset.levelsKey, 4);
        // Levels slider 4 is expected to give the quantize filter 7 levels.
        assertEquals(7f, (float) ReflectionHelpers.getField(tone.quantizeFilter, "levels"), 1e-6f);
        tone.setParameter(FilterPreset.brightnessKey, 3);
        float[] rgb = ReflectionHelpers.getField(tone.rgbFilter, "rgb");
        // Brightness slider 3 is expected to set the third rgb entry to 0.3; only that entry is
        // checked.
        assertEquals(0.3f, rgb[2], 1e-6f);
    }
}
