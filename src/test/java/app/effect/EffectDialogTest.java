/*
 * Robolectric tests of the effect dialog: tapping a filter or a preset look, applying, cancelling,
 * and surviving activity recreation. Each test opens the dialog on a 300x200 photo. Its listener
 * collects every onEffectApplied bitmap in results, and its premium callback counts calls in
 * premiumAsked. DialogTests.layout lays the dialog out and returns the root view that the taps and
 * visibility checks work on.
 */
package app.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.assets.PhotoState;
import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
public class EffectDialogTest {
    private final List<Bitmap> results = new ArrayList<>();
    private int premiumAsked;

    /**
     * Shows the dialog and lays it out; onSaveRequested is ignored because none of these tests
     * look at save requests.
     */
    private View open(AppCompatActivity activity) {
        PhotoState state = new PhotoState(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        EffectDialog dialog = EffectDialog.show(activity, state, () -> premiumAsked++, new EffectDialog.OnEffectListener() {
            @Override
            public void onEffectApplied(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onSaveRequested(boolean save, String resolution) {
            }
        });
        return DialogTests.layout(dialog);
    }

    /**
     * The list is measured and laid out at 480x200 by hand so that its rows get view holders;
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out.
     */
    private static void tap(View root, int position) {
        RecyclerView list = root.findViewById(R.id.effectList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_effect).performClick();
    }

    @Test
    public void filterPreviewsWithItsSliderAndApplyReturnsThePhotosSize() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View root = open(activity);
        tap(root, 1); // Sepia
        assertEquals(View.VISIBLE, root.findViewById(R.id.effectIntensity).getVisibility());
        // The applied bitmap may arrive after the click returns, so the test polls for it; it must
        // keep the photo's 300x200 size, and a free filter must not call the premium callback.
        root.findViewById(R.id.effectApply).performClick();
        DialogTests.waitFor(() -> results.size() == 1);
        assertEquals(300, results.get(0).getWidth());
        assertEquals(200, results.get(0).getHeight());
        assertEquals(0, premiumAsked);
    }

    @Test
    public void premiumLookAsksForPremiumAndFreeLookShowsItsSliders() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View root = open(activity);
        root.findViewById(R.id.effectTabPresets).performClick();
        // In the presets tab, entry 2 is premium: tapping it calls the premium callback once and
        // keeps the preset sliders hidden, while the free entry 1 then shows them.
        tap(root, 2); // Watercolor, premium
        assertEquals(1, premiumAsked);
        assertEquals(View.GONE, root.findViewById(R.id.effectPresetSliders).getVisibility());
        tap(root, 1); // Sketch
        assertEquals(View.VISIBLE, root.findViewById(R.id.effectPresetSliders).getVisibility());
        root.findViewById(R.id.effectApply).performClick();
        DialogTests.waitFor(() -> results.size() == 1);
        assertEquals(300, results.get(0).getWidth());
    }

    @Test
    public void cancelHandsBackNothing() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Cancel still calls onEffectApplied, passing null, so results holds exactly one null
        // rather than staying empty.
        open(activity).findViewById(R.id.effectCancel).performClick();
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void aDialogRecreatedByTheSystemClosesInsteadOfCrashing() {
        // recreate destroys and rebuilds the activity as the system would; after the main looper
        // drains, no fragment tagged "EffectDialog" may be left, meaning the restored dialog has
        // dismissed itself.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        open(controller.get());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("EffectDialog"));
    }
}
