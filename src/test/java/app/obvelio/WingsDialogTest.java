/*
 * Robolectric tests of the wings dialog, run with native graphics. A wing image served by a local
 * HTTP server is placed behind the photo's cut-out, and saving reports the result bitmap, the
 * wing's path, its matrix and its list index. Switching to spirals keeps the chosen wing, and
 * saving with no wing only closes the dialog. The cut-out must fit a portrait preview, and back
 * goes through a prompt. The listener fields keep the last onWingsApplied call.
 */
package app.obvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.v.WingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import app.assets.AppConfig;
import app.assets.PhotoState;
import testutil.DialogTests;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WingsDialogTest {
    Bitmap saved;
    String wingName;
    Matrix wingMatrix;
    /**
     * Starts at -1 so that a missing call can be told apart from a reported index 0.
     */
    int wingIndex = -1;

    /**
     * Only onWingsApplied records anything; the foreground and renderer callbacks are not checked
     * here.
     */
    final WingsDialog.OnWingsListener listener = new WingsDialog.OnWingsListener() {
        public void onWingsApplied(Bitmap bitmap, String name, Matrix matrix, int index) {
            saved = bitmap;
            wingName = name;
            wingMatrix = matrix;
            wingIndex = index;
        }
        public void onForegroundEdited(Bitmap bitmap) { }
        public void onRendererReady() { }
    };

    /**
     * A 100x100 green photo whose overlay is transparent apart from a red 20x60 bar (x 40..59, y
     * 30..89), so the cut-out has a distinct shape inside the frame.
     */
    static PhotoState photoWithCutOut() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        PhotoState state = new PhotoState(photo);
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 40; x < 60; x++) for (int y = 30; y < 90; y++) cutOut.setPixel(x, y, Color.RED);
        state.setOverlayBitmap(cutOut);
        return state;
    }

    /** Opens the dialog on the cut-out and picks the first wing, served by server. */
    WingsDialog openAndPickAWing(BaseActivity activity, LocalServer server) throws Exception {
        // The wing PNG is served under the path the dialog requests; photoBaseUrl points at the
        // server, and filesDirPath points at its own subfolder for files the dialog stores.
        server.files.put("/wings/white_wing_1.png", LocalServer.solidPng(80, 40, Color.WHITE));
        AppConfig.photoBaseUrl = server.url();
        AppConfig.filesDirPath = new File(activity.getFilesDir(), "wings-test").getPath();
        WingsDialog dialog = WingsDialog.show(activity, photoWithCutOut(), listener);
        // The dialog is laid out, given 200 ms of main-looper time, then laid out again, so that
        // the wing list's rows exist before row 1 is tapped.
        View root = DialogTests.layout(dialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        DialogTests.layout(dialog);
        WingView wingView = root.findViewById(R.id.wingsView);
        ((RecyclerView) root.findViewById(R.id.rvWings)).findViewHolderForAdapterPosition(1).itemView.performClick();
        DialogTests.waitFor(() -> wingView.getBackgroundSticker() != null);
        return dialog;
    }

    @Test
    public void chosenWingGoesAroundTheCutOutAndIsSaved() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        try (LocalServer server = new LocalServer()) {
            WingsDialog dialog = openAndPickAWing(activity, server);
            View root = dialog.getView();
            WingView wingView = root.findViewById(R.id.wingsView);
            assertNotNull(wingView.getForegroundSticker()); // the cut-out stays over the wing

            // Saving must report a 100-wide bitmap, a name ending in the served path, a non-null
            // matrix and index 1, which matches the tapped row, and must dismiss the dialog.
            root.findViewById(R.id.imgSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(100, saved.getWidth());
            assertTrue(wingName.endsWith("wings/white_wing_1.png"));
            assertNotNull(wingMatrix);
            assertEquals(1, wingIndex);
            assertNull(dialog.getDialog());
        }
    }

    @Test
    public void aWingChosenBeforeSwitchingToSpiralsIsStillSaved() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        try (LocalServer server = new LocalServer()) {
            View root = openAndPickAWing(activity, server).getView();
            // Switching to the spirals tab after a wing is chosen must not drop it; the save still
            // reports the wing's path.
            root.findViewById(R.id.spiralsText).performClick();
            root.findViewById(R.id.imgSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(wingName.endsWith("wings/white_wing_1.png"));
        }
    }

    @Test
    public void savingWithNoWingJustCloses() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        // No wing is picked and no server is set up, so save only dismisses the dialog and
        // onWingsApplied never runs.
        WingsDialog dialog = WingsDialog.show(activity, photoWithCutOut(), listener);
        DialogTests.layout(dialog).findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        assertNull(saved);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a preview taller than wide
    public void theCutOutFillsThePreviewAfterItShrinksToThePhoto() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        WingsDialog dialog = WingsDialog.show(activity, photoWithCutOut(), listener);
        // Under this 360x640 dp qualifier the preview shrinks to the square photo; the cut-out
        // sticker's bounds must then match the view within 1 px on both sides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // laid out by its window
        WingView wingView = dialog.getView().findViewById(R.id.wingsView);
        // The preview takes the photo's square; the cut-out is placed on it.
        RectF bounds = wingView.getForegroundSticker().getBoundRect();
        assertEquals(wingView.getWidth(), bounds.width(), 1f);
        assertEquals(wingView.getHeight(), bounds.height(), 1f);
    }

    @Test
    public void backAsksBeforeClosingWithoutResult() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        try (LocalServer server = new LocalServer()) {
            // The server only gives photoBaseUrl a reachable address while the dialog loads; back
            // then goes through the prompt and nothing is saved.
            AppConfig.photoBaseUrl = server.url();
            WingsDialog dialog = WingsDialog.show(activity, photoWithCutOut(), listener);
            DialogTests.layout(dialog);
            DialogTests.backThroughThePrompt(dialog);
            assertNull(saved);
        }
    }
}
