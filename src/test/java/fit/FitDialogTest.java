/*
 * Opens FitDialog with a red 200x100 photo and a green 50x25 blurred copy, taps a ratio or a
 * colour, then save or close. The callback records that it ran and what bitmap and target rect it
 * got. Results are asserted right after the save click with no waiting, so these tests expect the
 * callback to run during the click.
 */
package fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.DialogTests;

/** Fit as the editor opens it (photo and its blurred copy): the photo is placed whole on a canvas of the chosen ratio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitDialogTest {
    /**
     * Field initialisers run once per test instance, so each test gets its own activity.
     */
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    Bitmap result;
    Rect target;
    boolean called;

    View open() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap blurred = Bitmap.createBitmap(50, 25, Bitmap.Config.ARGB_8888);
        blurred.eraseColor(Color.GREEN);
        return DialogTests.layout(FitDialog.show(activity, (bitmap, rect) -> { called = true; result = bitmap; target = rect; },
                photo, blurred));
    }

    @Test
    public void squareOverTheBlurredCopy() {
        View root = open();
        ((ViewGroup) root.findViewById(R.id.fitRatios)).getChildAt(0).performClick();
        root.findViewById(R.id.fitSave).performClick();
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        // A square over a 200-wide photo is 200x200, and the 100-row photo is centred at top =
        // (200 - 100) / 2 = 50, giving Rect(0, 50, 200, 150).
        assertEquals(new Rect(0, 50, 200, 150), target);
        // Row 10 lies above the photo, where the backdrop is the green blurred copy scaled up.
        assertEquals(Color.GREEN, result.getPixel(100, 10));
        assertEquals(Color.RED, result.getPixel(100, 100));
    }

    @Test
    public void colourBackdropAndWideRatioAndCloseGivesNothing() {
        View root = open();
        ((RecyclerView) root.findViewById(R.id.rvFitColor)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ((ViewGroup) root.findViewById(R.id.fitRatios)).getChildAt(4).performClick();
        root.findViewById(R.id.fitSave).performClick();
        // At this ratio a 200-wide canvas is 113 high, so the photo's top is (113 - 100) / 2 = 6
        // in integer arithmetic, giving Rect(0, 6, 200, 106).
        assertEquals(113, result.getHeight());
        assertEquals(new Rect(0, 6, 200, 106), target);
        // Row 2 lies above the photo and shows the first swatch's colour in place of the blurred
        // copy.
        assertEquals(Color.parseColor("#B4A7EB"), result.getPixel(100, 2));

        // A second dialog on the same activity; closing it still calls the callback, but with null
        // bitmap and rect, which overwrite the earlier save's values.
        open().findViewById(R.id.fitClose).performClick();
        assertTrue(called);
        assertNull(result);
        assertNull(target);
    }
}
