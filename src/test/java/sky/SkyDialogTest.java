/*
 * Drives SkyDialog in Robolectric with a 120x80 green photo whose preview bitmap has its top 40
 * rows set to white, and with a local HTTP server that serves one sky picture. A listener copies
 * what the dialog reports into fields, and the assertions read those fields afterwards. One test
 * chooses a sky and follows its download, the compare button, a drag and the save. Another checks
 * the outline's size in a tall preview, and a third checks that back asks for confirmation before
 * closing without a result.
 */
package sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.v.ReplaceSkyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.assets.AppConfig;
import app.assets.PhotoState;
import testutil.DialogTests;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyDialogTest {
    /**
     * Only the listener writes these fields, so they stay null or false if no callback arrives;
     * the back test depends on saved staying null.
     */
    Bitmap saved;
    String skyName;
    Matrix skyMatrix;
    boolean closed;

    final SkyDialog.OnSkyListener listener = new SkyDialog.OnSkyListener() {
        public void onSkyReplaced(Bitmap bitmap, String name, Matrix matrix, String effect) {
            saved = bitmap;
            // skyName records the effect argument, not the name argument; the save test expects it
            // to end with the downloaded sky's path.
            skyName = effect;
            skyMatrix = matrix;
        }
        // closed records onRendererReady, which the save test expects to have run by the time the
        // save finishes.
        public void onRendererReady() { closed = true; }
        public void onSkyEdited(Bitmap mask) { }
    };

    /**
     * A fresh state is built for each call, so no test sees a photo or preview that another test
     * changed.
     */
    static PhotoState photoWithSkyMask() {
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        PhotoState state = new PhotoState(photo);
        Bitmap sky = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) for (int y = 0; y < 40; y++) sky.setPixel(x, y, Color.WHITE);
        state.setPreviewBitmap(sky);
        return state;
    }

    @Test
    public void chosenSkyIsDownloadedComparedMovedAndSaved() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        try (LocalServer server = new LocalServer()) {
            // One 60x40 blue PNG serves both the full-size path and the thumbnail path, so
            // whichever one the dialog fetches, the request succeeds.
            byte[] png = LocalServer.solidPng(60, 40, Color.BLUE);
            server.files.put("/sky/blue/1.jpg", png);
            server.files.put("/sky/thumbnails/blue/1.jpg", png);
            // Pointing these statics at the server and at a per-test folder lets the assertion
            // below find the file at "sky/blue/1.jpg" under that folder.
            AppConfig.photoBaseUrl = server.url();
            AppConfig.filesDirPath = new File(activity.getFilesDir(), "sky-test").getPath();

            SkyDialog dialog = SkyDialog.show(activity, photoWithSkyMask(), listener);
            View root = DialogTests.layout(dialog);
            // Advancing the main looper by 200 ms lets delayed main-thread work run, and laying
            // out again gives the sky list a holder at position 1 to click.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            DialogTests.layout(dialog);
            ReplaceSkyView skyView = root.findViewById(R.id.replaceSkyView);
            ((RecyclerView) root.findViewById(R.id.rvSky)).findViewHolderForAdapterPosition(1).itemView.performClick();
            // The sky loads off the main thread, so waitFor keeps idling the looper until the
            // background sticker exists, and fails after 10 s.
            DialogTests.waitFor(() -> skyView.getBackgroundSticker() != null);
            assertTrue(new File(AppConfig.filesDirPath, "sky/blue/1.jpg").exists());
            assertTrue(skyView.isForegroundLocked()); // the outline loaded at start locks it
            View compare = root.findViewById(R.id.compare);
            long time = SystemClock.uptimeMillis();
            // Holding compare down hides the background sticker, and lifting shows it again, while
            // the foreground sticker stays visible throughout.
            compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertFalse(skyView.getBackgroundSticker().isVisible());
            compare.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0));
            assertTrue(skyView.getBackgroundSticker().isVisible());
            assertTrue(skyView.getForegroundSticker().isVisible());

            // Copying the matrix means the comparison after the drag is made against the earlier
            // values, whatever object getMatrix returns.
            Matrix before = new Matrix(skyView.getBackgroundSticker().getMatrix());
            // The drag starts at the view's horizontal centre, a quarter of the way down, inside
            // the white top half of the preview, and moves by (20, 10) in two steps.
            float cx = skyView.getWidth() / 2f, cy = skyView.getHeight() / 4f;
            DialogTests.drag(skyView, cx, cy, cx + 10, cy + 5, cx + 20, cy + 10);
            assertFalse(before.equals(skyView.getBackgroundSticker().getMatrix()));

            root.findViewById(R.id.imgSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The saved bitmap has the photo's 120x80 size, not the 60x40 size of the sky.
            assertEquals(120, saved.getWidth());
            assertEquals(80, saved.getHeight());
            assertTrue(skyName.endsWith("sky/blue/1.jpg"));
            assertNotNull(skyMatrix);
            assertTrue(closed);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a preview taller than wide
    public void theSkyOutlineFillsThePreviewAfterItShrinksToThePhoto() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        SkyDialog dialog = SkyDialog.show(activity, photoWithSkyMask(), listener);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // laid out by its window
        ReplaceSkyView skyView = dialog.getView().findViewById(R.id.replaceSkyView);
        RectF bounds = skyView.getForegroundSticker().getBoundRect();
        assertEquals(skyView.getWidth(), bounds.width(), 1f);
        assertEquals(skyView.getHeight(), bounds.height(), 1f);
    }

    @Test
    public void backAsksBeforeClosingWithoutResult() {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        SkyDialog dialog = SkyDialog.show(activity, photoWithSkyMask(), listener);
        DialogTests.layout(dialog);
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getDialog());
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) prompt).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        assertNull(saved);
    }
}
