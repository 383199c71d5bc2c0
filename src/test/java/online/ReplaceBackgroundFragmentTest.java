package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.assets.AppConfig;
import common.ImageState;
import testutil.DialogTests;

/** Replace background as the editor opens it (photo with its cut-out): the cut-out over the chosen background comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplaceBackgroundFragmentTest {
    Bitmap result;
    Matrix foregroundMatrix;
    String name = "unset";
    boolean rendererReady;

    @Test
    public void cutoutComesBackOverTransparencyOrAListedPhoto() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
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
        cutout.setPixels(new int[100 * 100], 0, 100, 100, 0, 100, 100);
        ImageState state = new ImageState(photo);
        state.setForeground(cutout);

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
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) root.findViewById(R.id.rvReplaceBackground)).findViewHolderForAdapterPosition(position).itemView.performClick();
            root.findViewById(R.id.replaceBackgroundSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(200, result.getWidth());
            assertEquals(100, result.getHeight());
            assertEquals(Color.BLUE, result.getPixel(50, 50));
            assertTrue(foregroundMatrix.isIdentity() || Math.abs(values(foregroundMatrix)[Matrix.MSCALE_X] - 1) < 0.01f);
            if (position == 1) {
                assertNull(name);
                assertEquals(0, Color.alpha(result.getPixel(150, 50)));
            } else {
                assertEquals(listed.getAbsolutePath(), name);
                assertEquals(Color.GREEN, result.getPixel(150, 50));
            }
        }
        assertTrue(rendererReady);
    }

    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
