/*
 * Robolectric tests of the adjust slider list. They check that the combined filter config string
 * starts at neutral values, that selecting an item reports it through the listener, and that
 * applying an item writes its value both into that string and into the GL view's per-index
 * intensity map. They also check that a background-only apply on a photo with a cut-out still
 * yields a result at the photo's size. Each test builds its own activity, adapter, view, editor
 * and image state, so no graphics state carries over between tests.
 */
package adjust;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dravidex.collagemaker.v.PictureEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import common.ImageState;
import editor.PhotoEditor;

@RunWith(RobolectricTestRunner.class)
public class AdjustAdapterTest {
    /**
     * Filled by the adapter's selection callback (picked::add); the first test reads entry 0 after
     * exactly one selection.
     */
    private final List<AdjustAdapter.AdjustItem> picked = new ArrayList<>();

    @Test
    public void slidersSetTheirFiltersInTheEditorsChain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdjustAdapter adapter = new AdjustAdapter(activity, picked::add);
        // Every slider starts at its filter's neutral value: brightness, exposure, sharpen and
        // white balance at 0, contrast and saturation at 1.
        assertEquals("@adjust brightness 0.00 @adjust contrast 1.00 @adjust saturation 1.00 @adjust exposure 0.00"
                + " @adjust sharpen 0.00 @adjust whitebalance 0.00 1", adapter.getFilterConfig());
        // Index 1 is contrast, as the next config string shows; selecting it must call the
        // listener once with the current item, whose intensity is 0.25.
        adapter.setSelectedIndex(1);
        assertEquals(adapter.getCurrentItem(), picked.get(0));
        assertEquals(0.25f, picked.get(0).intensity, 1e-6f);

        PictureEditorView view = new PictureEditorView(activity);
        PhotoEditor editor = new PhotoEditor.Builder(activity, view).build();
        ImageState state = new ImageState(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        // Applying value 1f moves contrast from 1.00 to 4.00 in the chain, and the same 4 must
        // appear in the view's intensity map under index 1.
        adapter.getCurrentItem().apply(editor, 1f, true, AppConstants.LayerTarget.ALL, state);
        assertEquals("@adjust brightness 0.00 @adjust contrast 4.00 @adjust saturation 1.00 @adjust exposure 0.00"
                + " @adjust sharpen 0.00 @adjust whitebalance 0.00 1", adapter.getFilterConfig());
        // The map is a private field of the GL surface view, so it is read by reflection.
        Map<Integer, Float> intensities = ReflectionHelpers.getField(view.getGLSurfaceView(), "indexIntensities");
        assertEquals(4f, intensities.get(1), 1e-6f);
    }

    @Test
    public void backgroundOnlyRendersThroughTheCutOutOntoTheView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdjustAdapter adapter = new AdjustAdapter(activity, picked::add);
        PictureEditorView view = new PictureEditorView(activity);
        PhotoEditor editor = new PhotoEditor.Builder(activity, view).build();
        ImageState state = new ImageState(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        // With a foreground set, LayerTarget.BACKGROUND targets the area behind the cut-out; only
        // the 60x40 result size and the unchanged 0.25 intensity are checked.
        state.setForeground(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        adapter.getCurrentItem().apply(editor, 0.25f, true, AppConstants.LayerTarget.BACKGROUND, state);
        List<Bitmap> shown = new ArrayList<>();
        // getResultBitmap answers through a callback, which must have run by the next line, since
        // shown.get(0) is read at once.
        view.getGLSurfaceView().getResultBitmap(shown::add);
        assertEquals(60, shown.get(0).getWidth());
        assertEquals(40, shown.get(0).getHeight());
        assertEquals(0.25f, adapter.getCurrentItem().intensity, 1e-6f);
    }
}
