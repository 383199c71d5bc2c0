/*
 * Tests of FilterFactory. They check that every entry of the primary and glitch menus except
 * NO_FILTER builds a filter, and that lookups by name match the exact enum name. They also check
 * that FilterAdjuster maps a slider percent onto each filter's own parameter value, and that tone
 * curves load from assets. Parameter values are read back by reflection from the private fields of
 * the GPUImage filters.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyMenuEntryButNoneBuildsItsFilter() {
        // The list returned by getPrimaryFilters is extended in place with the glitch entries;
        // each element is an EffectItem that carries its FilterType.
        ArrayList all = FilterFactory.getPrimaryFilters();
        all.addAll(FilterFactory.getGlitchFilters());
        // 39 primary entries plus 118 glitch entries; this count must change whenever either menu
        // changes.
        assertEquals(39 + 118, all.size());
        for (Object entry : all) {
            FilterFactory.FilterType type = ((EffectItem) entry).getEffect();
            GPUImageFilter filter = FilterFactory.createFilter(context, type.name(), null);
            if (type == FilterFactory.FilterType.NO_FILTER) {
                assertNull(filter);
            } else {
                assertNotNull(type.name(), filter);
            }
        }
    }

    @Test
    public void unknownOrCaselessNamesAndTypesWithoutACaseGiveNull() {
        // Lowercase "sepia" and a null name both give null, so lookup is case-sensitive;
        // FLASHWHITE is reported as supported, yet createFilter still returns null for it.
        assertNull(FilterFactory.createFilter(context, "sepia", null));
        assertNull(FilterFactory.createFilter(context, null, null));
        assertTrue(FilterFactory.isSupported(FilterFactory.FilterType.FLASHWHITE));
        assertNull(FilterFactory.createFilter(context, "FLASHWHITE", null));
    }

    @Test
    public void sliderPercentMapsOntoEachFiltersRange() {
        GPUImageFilter gamma = FilterFactory.createFilter(context, "GAMMA", null);
        // Worked values: 66 percent gives gamma 1.98, 4 percent gives 1 posterize level, 50
        // percent gives glitch_vhs amount 1.0, and 75 percent gives glitch_tripleblur amount 5.0.
        new FilterFactory.FilterAdjuster(gamma).adjust(66);
        assertEquals(1.98f, (float) ReflectionHelpers.getField(gamma, "gamma"), 1e-4f);

        GPUImageFilter posterize = FilterFactory.createFilter(context, "POSTERIZE", null);
        new FilterFactory.FilterAdjuster(posterize).adjust(4);
        assertEquals(1, (int) ReflectionHelpers.getField(posterize, "colorLevels"));

        GPUImageFilter vhs = FilterFactory.createFilter(context, "glitch_vhs", null);
        new FilterFactory.FilterAdjuster(vhs).adjust(50);
        assertEquals(1.0f, (float) ReflectionHelpers.getField(vhs, "amount"), 1e-4f);

        GPUImageFilter unlisted = FilterFactory.createFilter(context, "glitch_tripleblur", null);
        new FilterFactory.FilterAdjuster(unlisted).adjust(75);
        assertEquals(5.0f, (float) ReflectionHelpers.getField(unlisted, "amount"), 1e-4f);
    }

    @Test
    public void toneCurvesLoadFromAssetsAndAMissingFileGivesNull() {
        // curves/bright.acv must exist in the test assets; a missing asset path gives null instead
        // of throwing.
        assertNotNull(FilterFactory.loadFilter(context, "curves/bright.acv"));
        assertNull(FilterFactory.loadFilter(context, "curves/missing.acv"));
    }
}
