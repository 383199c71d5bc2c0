/*
 * Robolectric tests of the style-transfer dialog, run with native graphics so that pixels are
 * really drawn. They check that choosing an artwork restyles the photo, that the strength slider
 * blends it back towards the original, that a premium painting found by search asks for premium,
 * and that back goes through a confirm prompt. open writes the photo as a PNG into the cache dir,
 * so the dialog has a file Uri to read the full image from, and it loads the model before showing
 * the dialog. The fields record the bitmap passed to onMisaRoApplied and whether the premium
 * callback ran.
 */
package app.misaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ai.MisaRoModel;
import app.assets.AppConfig;
import app.assets.PhotoState;
import model.PhotoItem;
import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MisaRoDialogTest {
    Bitmap applied;
    boolean premiumAsked;

    MisaRoDialog open(BaseActivity activity, Bitmap photo) throws Exception {
        // filesDirPath is a static setting, so it is pointed at this activity's files dir before
        // the model and dialog are built.
        AppConfig.filesDirPath = activity.getFilesDir().getPath();
        File file = new File(activity.getCacheDir(), "randomSTFile.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The model is built and loaded here and handed to show, so the dialog starts with it
        // already loaded.
        MisaRoModel model = new MisaRoModel(activity, true);
        model.load();
        return MisaRoDialog.show(activity, new PhotoState(photo), new MisaRoDialog.OnMisaRoListener() {
            public void onForegroundEdited(Bitmap bitmap) { }
            public void onMisaRoApplied(Bitmap bitmap) { applied = bitmap; }
        }, model, Uri.fromFile(file), () -> premiumAsked = true);
    }

    @Test
    public void artworkStylesThePhotoAndStrengthBlendsItBack() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A mid-grey photo has equal red and blue, so a red–blue gap above 40 at the centre pixel
        // proves that the artwork's colours were applied.
        photo.eraseColor(Color.rgb(128, 128, 128));
        MisaRoDialog dialog = open(activity, photo);
        View root = DialogTests.layout(dialog);
        ((RecyclerView) root.findViewById(R.id.rvEffect)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Styling runs on the dialog's executor; the test waits until that executor exists and has
        // shut down before reading displayedBitmap.
        DialogTests.waitFor(() -> dialog.executor != null && dialog.executor.isShutdown());
        int styled = dialog.displayedBitmap.getPixel(32, 32);
        assertTrue(Math.abs(Color.red(styled) - Color.blue(styled)) > 40); // the artwork's colours, not grey

        View strength = root.findViewById(R.id.misaRoSeekBar);
        // Dragging from the middle to x=0 sets the weakest strength; the saved pixel's red must
        // then lie closer to the original 128 than the fully styled red does, and the width must
        // stay 64.
        DialogTests.drag(strength, strength.getWidth() / 2f, 5, 0, 5, 0, 5); // weakest: alpha 55
        DialogTests.waitFor(() -> dialog.executor.isShutdown());
        root.findViewById(R.id.imgSave).performClick();
        int weak = applied.getPixel(32, 32);
        assertTrue(Math.abs(Color.red(weak) - 128) < Math.abs(Color.red(styled) - 128));
        assertEquals(64, applied.getWidth());
    }

    @Test
    public void premiumPaintingAsksForPremium() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        MisaRoDialog dialog = open(activity, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        View root = DialogTests.layout(dialog);
        // A premium painting is added straight to the dialog's photo list. Effect row 1 opens the
        // painting panel, and searching "lilies" must bring it to position 0, so tapping it calls
        // the premium callback and applies nothing.
        PhotoItem painting = new PhotoItem(3, "Water Lilies", "Claude", "1906", "oil", activity);
        painting.setHighlighted(true);
        dialog.photos.add(painting);
        ((RecyclerView) root.findViewById(R.id.rvEffect)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // One second of main-looper time lets the panel's posted work finish before the search
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SearchView) root.findViewById(R.id.photoSearchView)).setQuery("lilies", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Laid out again so the filtered photo list has a view holder at position 0.
        DialogTests.layout(dialog);
        ((RecyclerView) root.findViewById(R.id.photoRecyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(premiumAsked);
        assertNull(applied);
    }

    @Test
    public void backAsksBeforeClosingWithoutResult() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        MisaRoDialog dialog = open(activity, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        DialogTests.layout(dialog);
        DialogTests.backThroughThePrompt(dialog); // the painting panel is closed: straight to the prompt
        assertNull(applied);
    }
}
