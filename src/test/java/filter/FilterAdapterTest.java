/*
 * Places FilterAdapter in a horizontal RecyclerView laid out at 480x800 so that rows exist, taps
 * rows, and collects every config the adapter hands to its callback in picked. The first test uses
 * the full filter list with an 80x80 preview bitmap. The second uses the overlay list with no
 * preview bitmap and checks that every texture an overlay config names can be opened from the
 * assets.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    /**
     * picked::add is the adapter's callback, so each tap appends one config string.
     */
    private final List<String> picked = new ArrayList<>();

    private RecyclerView strip(AppCompatActivity activity, FilterAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        // Without an explicit measure and layout the detached RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void tappingAFilterHandsItsConfigOn() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<FilterUtils.FilterItem> filters = FilterUtils.getFilters(true, true, true, true, true, true);
        FilterAdapter adapter = new FilterAdapter(activity, filters, picked::add,
                Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        RecyclerView list = strip(activity, adapter);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        row.performClick();
        // Exactly one config arrives, and it equals the one stored on row 2.
        assertEquals(Arrays.asList(filters.get(2).getConfig()), picked);
        assertEquals(2, adapter.selectedPosition);
        ImageView preview = row.findViewById(R.id.filterPreview);
        // The row's preview is built from the 80x80 bitmap handed to the adapter.
        assertNotNull(preview.getDrawable());
        // With only the first flag set, getFilters returns a single item.
        assertEquals(1, FilterUtils.getFilters(true, false, false, false, false, false).size());
    }

    @Test
    public void overlayStripUsesTexturesThatTheAssetLoaderFinds() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // A null preview bitmap is passed for the overlay strip.
        FilterAdapter adapter = new FilterAdapter(activity, Arrays.asList(FilterUtils.overlays), picked::add, null);
        strip(activity, adapter).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(FilterUtils.overlays[1].getConfig(), picked.get(0));
        for (FilterUtils.FilterItem overlay : FilterUtils.overlays) {
            // Configs are space-separated; a third word, when present, is an asset path.
            String[] words = overlay.getConfig().split(" ");
            if (words.length > 2) {
                // AssetManager.open throws an IOException for a missing asset, which fails the
                // test; try-with-resources closes each stream.
                try (InputStream in = activity.getAssets().open(words[2])) {
                    assertNotNull(in);
                }
            }
        }
    }
}
