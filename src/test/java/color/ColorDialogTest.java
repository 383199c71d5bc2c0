/*
 * Robolectric tests that open the colour dialog over a photo state held in memory, click items in
 * its overlay lists, press save and check pixels of the bitmap returned through the listener. Each
 * test starts a plain activity and shows the dialog through open, which writes every callback into
 * a field. It then lays the dialog out so the recycler views have item views to click, and reads
 * those fields. The last test follows the foreground button into the erase screen and feeds an
 * edited PNG back as the activity result, then checks the state's overlay.
 */
package color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.assets.PhotoState;
import testutil.DialogTests;

/**
 * Native graphics mode gives Bitmap real pixel storage, which the getPixel assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDialogTest {
    /**
     * Filled by the listener in open. Each stays null until the dialog calls back, and a later
     * dialog in the same test overwrites it.
     */
    Bitmap applied, foreground;

    /**
     * Bitmap of the given size filled with one ARGB colour, used both as the photo and as the
     * edited foreground.
     */
    static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Shows the dialog and sends both callbacks into the fields above, so assertions read the last
     * bitmap the dialog delivered.
     */
    ColorDialog open(BaseActivity activity, PhotoState state) {
        return ColorDialog.show(activity, state, new ColorDialog.OnColorListener() {
            public void onColorApplied(Bitmap bitmap) { applied = bitmap; }
            public void onForegroundEdited(Bitmap bitmap) { foreground = bitmap; }
        });
    }

    @Test
    public void colourAndGradientTintThePhoto() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        ColorDialog dialog = open(activity, new PhotoState(solid(100, 100, Color.rgb(100, 100, 100))));
        // Laying out gives the recycler its view holders; before a layout pass
        // findViewHolderForAdapterPosition(0) can return null.
        View root = DialogTests.layout(dialog);
        ((RecyclerView) root.findViewById(R.id.rvColorOverlay)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Save hands the tinted bitmap to onColorApplied, which fills applied.
        root.findViewById(R.id.imgSave).performClick();
        assertTrue(Color.red(applied.getPixel(50, 50)) > 150); // #B4A7EB added at half strength

        // A fresh dialog on a fresh grey photo, so the gradient check does not see the earlier
        // tint.
        dialog = open(activity, new PhotoState(solid(100, 100, Color.rgb(100, 100, 100))));
        root = DialogTests.layout(dialog);
        root.findViewById(R.id.gradient_color).performClick();
        // Choosing gradients changes which list is shown, so the dialog is laid out again before
        // the gradient recycler's holder is read.
        DialogTests.layout(dialog);
        ((RecyclerView) root.findViewById(R.id.rvGradientOverlay)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.color).performClick();
        root.findViewById(R.id.imgSave).performClick();
        // Only asks that the centre pixel moved away from the original grey, whatever the
        // gradient's colours are.
        assertNotEquals(Color.rgb(100, 100, 100), applied.getPixel(50, 50));
    }

    @Test
    public void backgroundScopeLeavesTheCutOutUntinted() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        PhotoState state = new PhotoState(solid(100, 100, Color.rgb(100, 100, 100)));
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.TRANSPARENT);
        // White over columns 0 to 49 and transparent from 50 on, so the cut-out covers the left
        // half only.
        for (int x = 0; x < 50; x++) for (int y = 0; y < 100; y++) cutOut.setPixel(x, y, Color.WHITE);
        state.setOverlayBitmap(cutOut);
        View root = DialogTests.layout(open(activity, state)); // starts on Background with a cut-out
        ((RecyclerView) root.findViewById(R.id.rvColorOverlay)).findViewHolderForAdapterPosition(0).itemView.performClick();
        root.findViewById(R.id.imgSave).performClick();
        // Column 20 is inside the cut-out and must keep the original grey, while column 80 is
        // outside it and gets the tint that lifts red above 150.
        assertEquals(Color.rgb(100, 100, 100), applied.getPixel(20, 50));
        assertTrue(Color.red(applied.getPixel(80, 50)) > 150);
    }

    @Test
    public void foregroundButtonGoesThroughTheEraser() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        PhotoState state = new PhotoState(solid(60, 60, Color.BLUE));
        View root = DialogTests.layout(open(activity, state));
        root.findViewById(R.id.editForegroundFromColorOverlay).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The eraser may start after the click returns, so the test waits until the shadow records
        // a started activity.
        DialogTests.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(EraseActivity.class.getName(), request.getComponent().getClassName());
        // The eraser learns that it is editing the foreground through this String extra.
        assertEquals("YES", request.getStringExtra("comeToEditForeground"));

        // An all-red PNG in the cache plays the edited foreground the eraser returns by path.
        File edited = new File(activity.getCacheDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            solid(60, 60, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering the result makes the dialog read the file at that path, report it through
        // onForegroundEdited and replace the state's overlay; red at (5, 5) shows the overlay came
        // from this file.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("editedForegroundFilePath", edited.getPath()));
        assertNotNull(foreground);
        assertEquals(Color.RED, state.getOverlayBitmap().getPixel(5, 5));
    }
}
