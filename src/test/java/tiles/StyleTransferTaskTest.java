/*
 * Runs a full style transfer of a 1000 x 600 gradient with a flat red style through tiling, then
 * checks the output size, six tile progress reports ending at 100, and opaque style red from the
 * first corner to the last pixel.
 */
package tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ai.MisaRoModel;

/**
 * The native graphics mode below makes pixel reads, scaling and PNG encoding real, rather than
 * Robolectric's legacy bitmap shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleTransferTaskTest {
    @Test
    public void stylizesEveryTileOfALargeImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap content = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 1000; x++) for (int y = 0; y < 600; y++) content.setPixel(x, y, Color.rgb(x % 256, y % 256, 128));
        File file = new File(context.getCacheDir(), "content.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            content.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap style = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        style.eraseColor(Color.rgb(200, 30, 30));
        MisaRoModel model = new MisaRoModel(context, true);
        // Required before stylize: the MisaRoModel shown throws IllegalStateException from
        // transfer while it is not loaded.
        model.load();
        List<Integer> progress = new ArrayList<>();
        model.setTileCallback(progress::add);

        Bitmap result = model.stylize(context, content, Uri.fromFile(file), style, 1f);

        assertEquals(1000, result.getWidth());
        assertEquals(600, result.getHeight());
        assertEquals(6, progress.size()); // 3 columns x 2 rows of 512-px tiles
        assertEquals(100, (int) progress.get(5));
        // At (10, 10) the content is (10, 10, 128), so an untouched tile there fails the red
        // check. A uniform style has zero spread, so each stylized pixel should come out as (200,
        // 30, 30).
        for (int[] p : new int[][]{{10, 10}, {500, 300}, {990, 590}, {999, 599}}) {
            int pixel = result.getPixel(p[0], p[1]);
            assertEquals(255, Color.alpha(pixel));
            assertTrue(Color.red(pixel) > 150 && Color.green(pixel) < 80); // the style's red
        }
    }
}
