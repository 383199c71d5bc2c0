/*
 * Opens MosaicDialog with the same gradient photo as both of its bitmaps. A brush drag paints the
 * pixelated layer, and save hands the combined bitmap to the callback, which stores it in result.
 * Every photo pixel at (x, y) is rgb(x, y, 100), so a colour reveals which source pixel it was
 * taken from. pixelate is also tested on its own, and closing while a save is pending is checked
 * against the activity window's flags.
 */
package mosaic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicDialogTest {
    Bitmap result;

    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Red is the column and green is the row, so colours double as coordinates in the
        // assertions below.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) photo.setPixel(x, y, Color.rgb(x, y, 100));
        return photo;
    }

    @Test
    public void brushPaintsThePixelatedLayer() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MosaicDialog dialog = MosaicDialog.show(activity, photo(), photo(), bitmap -> result = bitmap);
        View root = DialogTests.layout(dialog);
        ((RecyclerView) root.findViewById(R.id.rvMosaic)).findViewHolderForAdapterPosition(3).itemView.performClick();
        View canvas = root.findViewById(R.id.mosaicView);
        // Maps image coordinates to view coordinates, assuming the 200x200 photo is fitted to the
        // canvas's shorter side and centred.
        float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / 200f;
        float left = (canvas.getWidth() - 200 * scale) / 2, top = (canvas.getHeight() - 200 * scale) / 2;
        // Drags along image row 120 from x = 60 to x = 100.
        DialogTests.drag(canvas, left + 60 * scale, top + 120 * scale, left + 80 * scale, top + 120 * scale,
                left + 100 * scale, top + 120 * scale);
        // Undo followed by redo leaves the stroke in place, so the save below includes it.
        root.findViewById(R.id.undo).performClick();
        root.findViewById(R.id.redo).performClick();
        root.findViewById(R.id.imgSave).performClick();
        DialogTests.waitFor(() -> result != null);

        // Pixel (80, 120) lies in the cell that starts at (50, 100), whose top-left colour is
        // rgb(50, 100, 100).
        assertEquals(Color.rgb(50, 100, 100), result.getPixel(80, 120)); // the 50-px cell's colour
        // (10, 10) is far from the stroke and keeps the photo's own colour.
        assertEquals(Color.rgb(10, 10, 100), result.getPixel(10, 10)); // the photo elsewhere
        assertNull(dialog.getDialog());
    }

    @Test
    public void pixelateFillsEachCellWithItsTopLeftColourUpToTheEdges() {
        // A 120x70 crop is not a whole number of 50-px cells, so the last cells are cut short at
        // the edges.
        Bitmap cells = new MosaicDialog().pixelate(Bitmap.createBitmap(photo(), 0, 0, 120, 70));
        assertEquals(120, cells.getWidth());
        // (119, 69) lies in the partial cell that starts at (100, 50), so it takes rgb(100, 50,
        // 100).
        assertEquals(Color.rgb(100, 50, 100), cells.getPixel(119, 69));
        // Columns 49 and 50 fall in neighbouring cells, so their colours differ.
        assertNotEquals(cells.getPixel(49, 0), cells.getPixel(50, 0));
    }

    @Test
    public void closeDuringSaveLeavesTheActivityTouchable() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MosaicDialog dialog = MosaicDialog.show(activity, photo(), photo(), bitmap -> result = bitmap);
        View root = DialogTests.layout(dialog);
        root.findViewById(R.id.imgSave).performClick();
        root.findViewById(R.id.imgClose).performClick();
        // Commits the close before the save work ends, so the save completes with no dialog
        // showing.
        activity.getSupportFragmentManager().executePendingTransactions(); // the close lands before the work ends
        DialogTests.waitFor(() -> result != null);
        // Masking with FLAG_NOT_TOUCHABLE gives 0 only if the late save left that flag cleared on
        // the activity window.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
