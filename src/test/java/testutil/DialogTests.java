package testutil;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Shows a dialog fragment's views at phone size and waits for work it hands to other threads. */
public final class DialogTests {
    private DialogTests() {
    }

    /** Runs the pending main-thread work, then measures and lays out the dialog's view at 480x800. */
    public static View layout(DialogFragment dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    /** Back on the dialog: it stays open and asks first; the prompt's positive button then closes it. */
    public static void backThroughThePrompt(DialogFragment dialog) {
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getDialog());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
    }

    /** Lets the main looper (and its clock) run until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A one-finger drag through the given view points (x0, y0, x1, y1, ...). */
    public static void drag(View view, float... points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, points[i], points[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
