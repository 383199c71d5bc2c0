/*
 * Has two tests. The first shows ReplaceBackgroundFragment directly with an ImageState holding a
 * red photo and a half-blue cut-out, picks list positions 1 and 5, and checks the saved bitmap,
 * foreground matrix and background name. The second opens the whole editor through
 * PhotoEditorActivityTest helpers, opens the replace-background tool, feeds it a gallery image
 * through a simulated picker result or a colour through a drag on the picker, saves, and samples
 * the edited bitmap. The main looper is idled after showing and after saving so posted work runs
 * first.
 */
package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.PhotoEditorActivity;
import com.dravidex.collagemaker.activity.PhotoEditorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.assets.AppConfig;
import collage.tools.ToolType;
import common.ImageState;
import testutil.DialogTests;
import testutil.LocalServer;
import testutil.RealMediaStore;

/** Replace background as the editor opens it (photo with its cut-out): the cut-out over the chosen background comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplaceBackgroundFragmentTest {
    Bitmap result;
    Matrix foregroundMatrix;
    /**
     * Starts non-null so a callback that passes null for the background can be told apart from no
     * callback at all.
     */
    String name = "unset";
    boolean rendererReady;

    @Test
    public void cutoutComesBackOverTransparencyOrAListedPhoto() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The fragment finds listed backgrounds under AppConfig.filesDirPath, so the test points
        // it at this activity's files dir before writing bg_1.jpg there.
        AppConfig.filesDirPath = activity.getFilesDir().getAbsolutePath();
        File listed = new File(AppConfig.filesDirPath, AppConfig.backgroundFolder + "bg_1.jpg");
        listed.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(listed)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Bitmap cutout = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(Color.BLUE);
        // Writes zeros, that is transparent pixels, into the 100x100 block starting at x = 100, so
        // the cut-out is opaque blue on the left half and transparent on the right.
        cutout.setPixels(new int[100 * 100], 0, 100, 100, 0, 100, 100);
        ImageState state = new ImageState(photo);
        state.setForeground(cutout);

        // Position 1 is expected to give a transparent background with a null name, and position 5
        // the listed file.
        for (int position : new int[]{1, 5}) {
            View root = DialogTests.layout(ReplaceBackgroundFragment.show(activity, state, new ReplaceBackgroundFragment.OnBackgroundListener() {
                public void onBackgroundReplaced(Bitmap bitmap, Matrix fg, Matrix bg, String background, Matrix bgImage) {
                    result = bitmap;
                    foregroundMatrix = fg;
                    name = background;
                }
                public void onForegroundEdited(Bitmap foreground) { }
                public void onRendererReady() { rendererReady = true; }
            }));
            // Lets the fragment finish the work it posted while starting, so the list rows exist
            // before the click.
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) root.findViewById(R.id.rvReplaceBackground)).findViewHolderForAdapterPosition(position).itemView.performClick();
            root.findViewById(R.id.replaceBackgroundSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(200, result.getWidth());
            assertEquals(100, result.getHeight());
            // (50, 50) lies in the opaque part of the cut-out, so it is blue whichever background
            // is chosen.
            assertEquals(Color.BLUE, result.getPixel(50, 50));
            // Accepts an identity matrix or any matrix whose x scale is within 0.01 of 1.
            assertTrue(foregroundMatrix.isIdentity() || Math.abs(values(foregroundMatrix)[Matrix.MSCALE_X] - 1) < 0.01f);
            if (position == 1) {
                assertNull(name);
                // (150, 50) lies where the cut-out is transparent, so the transparent background
                // shows there with alpha 0.
                assertEquals(0, Color.alpha(result.getPixel(150, 50)));
            } else {
                assertEquals(listed.getAbsolutePath(), name);
                // The same spot shows the listed green image.
                assertEquals(Color.GREEN, result.getPixel(150, 50));
            }
        }
        // Set by the callback at some point during the two rounds.
        assertTrue(rendererReady);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealMediaStore.class) // the launcher's
    public void galleryPhotoOrPickedColourBecomesTheBackgroundInTheEditor() throws Exception {
        PhotoEditorActivity editor = PhotoEditorActivityTest.open(PhotoEditorActivityTest.photo(600, true), true); // taller than the preview
        File green = new File(editor.getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(green)) {
            out.write(LocalServer.solidPng(60, 80, Color.GREEN));
        }
        // Each round reopens the tool, so slot 4 starts from the result of slot 2.
        for (int slot : new int[]{2, 4}) { // gallery, colour
            PhotoEditorActivityTest.tool(editor, ToolType.REPLACE_BG);
            View root = PhotoEditorActivityTest.dialog(editor).getView();
            RecyclerView list = root.findViewById(R.id.rvReplaceBackground);
            // Scrolling first makes sure the slot's row is bound before
            // findViewHolderForAdapterPosition is called.
            list.scrollToPosition(slot);
            shadowOf(Looper.getMainLooper()).idle();
            View preview = root.findViewById(R.id.replaceBackgroundView);
            // A width-to-height ratio of 0.5 means the preview keeps a 1:2 shape.
            assertEquals(0.5f, preview.getWidth() / (float) preview.getHeight(), 0.01f); // unstretched
            list.findViewHolderForAdapterPosition(slot).itemView.performClick();
            if (slot == 2) {
                // Tapping the gallery slot starts a picker; the test answers it with the green
                // PNG's file URI as if the user had chosen it.
                Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
                shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
            } else {
                // Lets the colour picker be laid out so that its size can be read.
                shadowOf(Looper.getMainLooper()).idle();
                View colors = root.findViewById(R.id.replaceBackgroundColorPicker);
                float x = colors.getWidth() - 1, y = colors.getHeight() / 6f + 1; // full saturation and brightness: red
                // Dragging to a single point sets one colour on the picker.
                DialogTests.drag(colors, x, y, x, y);
            }
            root.findViewById(R.id.replaceBackgroundSave).performClick();
            // The save is applied once no dialog remains on top of the editor.
            DialogTests.waitFor(() -> PhotoEditorActivityTest.topDialog(editor) == null);
            Bitmap result = editor.getEditedBitmap();
            int background = slot == 2 ? Color.GREEN : Color.RED;
            // (5, 5) is a corner outside the cut-out, so it shows the new background.
            assertNear(background, result.getPixel(5, 5));
            // Three rows down column 150 must show the cut-out's colour, which stays in front of
            // the background.
            for (int y : new int[]{132, 220, 308}) assertNear(Color.rgb(255, 202, 40), result.getPixel(150, y)); // the cut-out in front,
            // Rows 312 and 128 lie 4 px beyond the sampled span of 132 to 308 and must already
            // show the background.
            assertNear(background, result.getPixel(150, 312)); // where it was, within 2 px
            assertNear(background, result.getPixel(150, 128));
        }
    }

    static void assertNear(int expected, int actual) {
        // Walks the four 8-bit channels of the colour int, blue at shift 0 up to alpha at shift
        // 24, and lets each differ by up to 8.
        for (int shift = 0; shift < 32; shift += 8) assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
    }

    static float[] values(Matrix matrix) {
        // Matrix.getValues fills nine entries in row-major order, which MSCALE_X indexes into.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
