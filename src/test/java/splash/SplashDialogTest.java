/*
 * Exercises SplashDialog with 200x200 solid bitmaps so that every pixel's expected colour is
 * known. A red photo is passed together with either a grey copy and the flag true, or a blue
 * second layer and the flag false, and the callback stores the result. The tests cover the centred
 * shape showing red over grey, a brush stroke in draw mode, re-blurring from the source,
 * cancelling a compare press, and closing while a blur is still running.
 */
package splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashDialogTest {
    /**
     * The callback stores the saved bitmap here, and the assertions then read it.
     */
    Bitmap result;

    static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void splashShapeRevealsColourOverTheGreyCopy() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Arguments in order: the red photo, no second layer, the grey copy, the callback, and
        // true.
        SplashDialog dialog = SplashDialog.show(activity, solid(Color.RED), null, solid(Color.GRAY), bitmap -> result = bitmap, true);
        DialogTests.layout(dialog).findViewById(R.id.imgSave).performClick();
        // Idling lets the save's main-thread work finish and the dialog dismiss before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.RED, result.getPixel(100, 100)); // inside the centred shape
        assertEquals(Color.GRAY, result.getPixel(2, 2));
        assertNull(dialog.getDialog());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the delayed tutorial check finds it closed
    }

    @Test
    public void blurBrushRevealsTheSharpPhotoWhereDrawn() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SplashDialog dialog = SplashDialog.show(activity, solid(Color.RED), solid(Color.BLUE), null, bitmap -> result = bitmap, false);
        View root = DialogTests.layout(dialog);
        // Switching to draw mode turns the shape off, which is why (100, 180) still shows the blue
        // layer below.
        root.findViewById(R.id.draw).performClick();
        View canvas = root.findViewById(R.id.splashView);
        // The 200-pixel bitmap is fitted to the view's shorter side and centred. For example, a
        // 480x600 view gives a scale of 2.4, left 0 and top 60, so bitmap point (10, 20) maps to
        // (24, 108).
        float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / 200f;
        float left = (canvas.getWidth() - 200 * scale) / 2, top = (canvas.getHeight() - 200 * scale) / 2;
        // The stroke runs along bitmap row 20 from x 10 to x 100, so it passes over (60, 20).
        DialogTests.drag(canvas, left + 10 * scale, top + 20 * scale, left + 60 * scale, top + 20 * scale, left + 100 * scale, top + 20 * scale);
        root.findViewById(R.id.imgSave).performClick();

        assertEquals(Color.RED, result.getPixel(60, 20)); // under the stroke
        assertEquals(Color.BLUE, result.getPixel(100, 180)); // the shape is off in draw mode
    }

    @Test
    public void blurAmountReblursTheSource() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SplashDialog dialog = SplashDialog.show(activity, solid(Color.RED), solid(Color.BLUE), null, bitmap -> result = bitmap, false);
        View root = DialogTests.layout(dialog);
        android.view.ViewGroup stepper = root.findViewById(R.id.blurNumber);
        stepper.getChildAt(2).performClick(); // "+": blur amount 1, from the source
        // The blur runs off the main thread; the loading view going back to GONE marks the point
        // where saving will see the new layer.
        DialogTests.waitFor(() -> root.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        root.findViewById(R.id.imgSave).performClick();
        assertEquals(Color.RED, result.getPixel(2, 2)); // the layer is now the blurred red source
    }

    @Test
    public void cancelledCompareShowsTheEditedLayerAgain() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SplashDialog dialog = SplashDialog.show(activity, solid(Color.RED), null, solid(Color.GRAY), bitmap -> result = bitmap, true);
        View root = DialogTests.layout(dialog);
        View compare = root.findViewById(R.id.compare);
        long time = SystemClock.uptimeMillis();
        // ACTION_DOWN hides the splash view; an ACTION_CANCEL must show it again just as a release
        // would.
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.GONE, root.findViewById(R.id.splashView).getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(View.VISIBLE, root.findViewById(R.id.splashView).getVisibility());
    }

    @Test
    public void closeDuringBlurLeavesTheActivityTouchable() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SplashDialog dialog = SplashDialog.show(activity, solid(Color.RED), solid(Color.BLUE), null, bitmap -> result = bitmap, false);
        View root = DialogTests.layout(dialog);
        ((android.view.ViewGroup) root.findViewById(R.id.blurNumber)).getChildAt(2).performClick(); // "+": a blur starts
        root.findViewById(R.id.imgClose).performClick();
        activity.getSupportFragmentManager().executePendingTransactions(); // the close lands before the blur
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(dialog.getDialog());
        // After the blur finishes, the activity's window must not be left with FLAG_NOT_TOUCHABLE
        // set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
