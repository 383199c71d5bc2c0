/*
 * Drives the crop dialog on a 400x200 bitmap through its ratio list, rotate button, save and
 * close, and checks what reaches its callback. Save finishes off the click, so tests poll with
 * DialogTests.waitFor until the callback has filled the result field. Close is checked by idling
 * the main looper. The result and rect fields are shared between the callback lambda and the
 * assertions, and JUnit builds a new instance for each test method, so they start null in every
 * test.
 */
package crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
public class CropDialogTest {
    /**
     * Filled only by the dialog's callback; it stays null when no bitmap is delivered.
     */
    Bitmap result;
    Rect rect;

    @Test
    public void ratioChipCropsToThatRatio() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CropDialog dialog = CropDialog.show(activity, (bitmap, r) -> { result = bitmap; rect = r; },
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        View root = DialogTests.layout(dialog);
        RecyclerView ratios = root.findViewById(R.id.fixed_ratio_list);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick(); // 1:1
        root.findViewById(R.id.imgSave).performClick();
        DialogTests.waitFor(() -> result != null);
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        // The largest 1:1 area of a 400x200 image is 200x200, centred horizontally: left = (400 -
        // 200) / 2 = 100, which gives Rect(100, 0, 300, 200).
        assertEquals(new Rect(100, 0, 300, 200), rect);
        // A null dialog shows the fragment dismissed itself after handing over the result.
        assertNull(dialog.getDialog());
    }

    @Test
    public void freeChipAndRotateKeepWholeTurnedImage() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CropDialog dialog = CropDialog.show(activity, (bitmap, r) -> result = bitmap,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        View root = DialogTests.layout(dialog);
        RecyclerView ratios = root.findViewById(R.id.fixed_ratio_list);
        ratios.findViewHolderForAdapterPosition(4).itemView.performClick(); // 16:9
        // Going back to free after a fixed ratio must drop that ratio, or the crop below would be
        // cut to 16:9 instead of the whole image.
        ratios.findViewHolderForAdapterPosition(0).itemView.performClick(); // free again
        root.findViewById(R.id.rotate).performClick();
        root.findViewById(R.id.imgSave).performClick();
        DialogTests.waitFor(() -> result != null);
        // A quarter turn swaps the sides of the 400x200 image, and no pixels are cropped away, so
        // the result is 200x400.
        assertEquals(200, result.getWidth());
        assertEquals(400, result.getHeight());
    }

    @Test
    public void closeGivesNoResult() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CropDialog dialog = CropDialog.show(activity, (bitmap, r) -> result = bitmap,
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        DialogTests.layout(dialog).findViewById(R.id.imgClose).performClick();
        // Runs the dismissal that the close click posts to the main thread before the dialog state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        // Closing must not deliver a bitmap, so the field keeps its initial null.
        assertNull(result);
    }

    @Test
    public void closeDuringCropLeavesTheActivityTouchable() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CropDialog dialog = CropDialog.show(activity, (bitmap, r) -> result = bitmap,
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        View root = DialogTests.layout(dialog);
        // Save starts the crop, and close is clicked while that work is still pending.
        root.findViewById(R.id.imgSave).performClick();
        root.findViewById(R.id.imgClose).performClick();
        activity.getSupportFragmentManager().executePendingTransactions(); // the close lands before the crop
        // The crop still completes after the dialog is gone; waiting for it lets any cleanup it
        // runs finish before the window is read.
        DialogTests.waitFor(() -> result != null);
        // Masking with FLAG_NOT_TOUCHABLE gives 0 only if that flag is not left on the activity
        // window once the late crop has finished.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
