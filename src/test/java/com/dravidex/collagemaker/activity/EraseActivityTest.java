/*
 * Robolectric tests that drive the eraser screen end to end. They write PNG inputs to the cache,
 * start the activity with an editor-style intent (photo, optional mask path and a YES flag) or a
 * lone content Uri, and replay strokes as MotionEvents on its image view. They then read pixels,
 * mode and history from the activity's package-visible fields. Editor starts are expected to
 * finish with a result file; lone starts are expected to open the save screen. Every tap or stroke
 * is followed by idle or settle, because the work it triggers is posted to the looper or other
 * threads.
 */
package com.dravidex.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.EraseSView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The eraser on a 640x400 photo (left half RED, right half OTHER) that it scales to 320x200.
 * Touches are given in working-bitmap pixels and sent to the image view as the screen's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseActivityTest {

    /**
     * Two colours differing only in blue (30 against 70), close enough that the target-area fill
     * merges them once the tolerance bar is raised.
     */
    static final int RED = Color.rgb(200, 30, 30);
    static final int OTHER = Color.rgb(200, 30, 70);
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * brushWidth and topOffset are static and outlive an activity, so a value one test leaves
     * behind would otherwise reach the next test.
     */
    @Before
    public void defaults() {
        EraseActivity.brushWidth = 70f;
        EraseActivity.topOffset = 250;
    }

    /**
     * eraseColor paints the whole 640x400 image in right, then setPixels with stride 320 writes
     * left over the 320x400 block at the origin, giving exact halves.
     */
    File png(String name, int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(right);
        int[] half = new int[320 * 400];
        java.util.Arrays.fill(half, left);
        b.setPixels(half, 0, 320, 0, 0, 320, 400);
        return write(name, b);
    }

    /**
     * PNG is lossless, so colours decode back exactly; a second call with the same name overwrites
     * the file.
     */
    File write(String name, Bitmap b) throws Exception {
        File f = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * setup() brings the activity to resumed, and settle then waits for the loading view to reach
     * GONE, which the tests take as the end of loading the photo and any mask.
     */
    EraseActivity start(Intent intent) {
        EraseActivity a = Robolectric.buildActivity(EraseActivity.class, intent).setup().get();
        settle(() -> a.findViewById(R.id.aiLoadingView).getVisibility() == View.GONE);
        return a;
    }

    /**
     * maskKey picks both the extra that holds the mask path and the flag. skyFilePath sends
     * comeToEditSky; any other key, null included, sends comeToEditForeground. fromEditor(null,
     * null) therefore opens a plain foreground edit of an all-RED photo.
     */
    EraseActivity fromEditor(String maskKey, File mask) throws Exception {
        Intent i = new Intent(context, EraseActivity.class);
        i.putExtra("SELECTED_PHOTO", Uri.fromFile(png("photo", RED, RED)));
        if (mask != null) i.putExtra(maskKey, mask.getAbsolutePath());
        i.putExtra("skyFilePath".equals(maskKey) ? "comeToEditSky" : "comeToEditForeground", "YES");
        return start(i);
    }

    EraseActivity alone(int left, int right) throws Exception {
        // The shadow content resolver answers this Uri with a stream over the written PNG; a fresh
        // stream is registered on each call.
        Uri uri = Uri.parse("content://media/external/images/media/8");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new FileInputStream(png("alone", left, right)));
        return start(new Intent(context, EraseActivity.class).putExtra("ERASER_SELECTED_PHOTO", uri));
    }

    /** Runs the main looper (and waits for worker threads) until done holds, at most 3 s. */
    static void settle(BooleanSupplier done) {
        // Each round advances the looper 150 ms and sleeps 10 ms of real time so other threads can
        // post back. The 300-round cap is the 3 s of real waiting and up to 45 s of looper time. A
        // condition that never holds, as in settle(() -> false), uses every round.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Runs only work already on or posted to the main looper within 300 ms; results from other
     * threads need settle.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Screen point whose edit lands on bitmap (bx, by): crop shapes take the finger itself. */
    static void touch(EraseActivity a, int action, float bx, float by) {
        // Screen point = translation + bitmap point × zoom, with topOffset added to y outside
        // modes 5 and 15 so the edit lands on (bx, by). With zoom 1, translation (20, 100) and
        // offset 250, bitmap (160, 100) is sent at (180, 450).
        PointF t = a.imageView.getTransForm();
        float z = a.imageView.getCurrentZoom();
        int offset = a.mode == 5 || a.mode == 15 ? 0 : EraseActivity.topOffset;
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, t.x + bx * z, t.y + by * z + offset, 0));
    }

    /** One finger down at the first point, through the others, up at the last. */
    static void stroke(EraseActivity a, float... xy) {
        // Needs at least one point (two values). A single point gives DOWN and UP at the same
        // place, which the target-area test uses as a tap.
        touch(a, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) touch(a, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(a, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the 320x200 working bitmap, so these coordinates are half the saved photo's.
     */
    static int alpha(EraseActivity a, int x, int y) {
        return Color.alpha(a.workingBitmap.getPixel(x, y));
    }

    /**
     * which is a DialogInterface.BUTTON_* constant. The latest dialog must be an androidx
     * AlertDialog or the cast fails.
     */
    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps Save on an eraser opened alone and waits for the screen it starts (null if none). */
    static Intent saveAlone(EraseActivity a) {
        // The next screen can start only after saving work that is not bound to the looper, so the
        // test gives it up to 30 full settle rounds and checks for a started activity after each.
        click(a, R.id.buttonSave);
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            settle(() -> false);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void eraseClearsAndRestoreBringsBackTheStroke() throws Exception {
        EraseActivity a = fromEditor(null, null);
        // A horizontal stroke at row 100 in the default erase mode; row 20, 80 px away, stays
        // outside the 70-wide brush.
        stroke(a, 20, 100, 160, 100, 300, 100);
        assertEquals(0, alpha(a, 160, 100));
        assertEquals(RED, a.workingBitmap.getPixel(160, 20));

        click(a, R.id.restoreBtn);
        stroke(a, 20, 100, 160, 100, 300, 100);
        // Switching back to erase must not add a step of its own, so two strokes leave exactly two
        // history entries.
        click(a, R.id.eraseBtn);
        assertEquals(RED, a.workingBitmap.getPixel(160, 100));
        assertEquals(2, a.historyEntries.size());
    }

    @Test
    public void undoRedoAfterRestoreKeepTheOverlayOnScreenOnlyAndOutOfTheSave() throws Exception {
        EraseActivity a = fromEditor("foregroundFilePath", png("mask", Color.BLACK, Color.TRANSPARENT));
        // The mask's opaque half keeps working columns below 160; these strokes also clear rows 40
        // and 160 across the kept part.
        stroke(a, 20, 40, 300, 40);
        stroke(a, 20, 160, 300, 160);
        click(a, R.id.restoreBtn);
        stroke(a, 40, 40, 100, 40);
        click(a, R.id.undoBtn);
        // In restore mode cleared pixels are drawn opaque in an overlay colour instead of
        // transparent, and undo keeps that display: (250, 100) lies outside the mask yet is opaque
        // and not RED.
        assertEquals(255, alpha(a, 250, 100));
        assertNotEquals(RED, a.workingBitmap.getPixel(250, 100));
        click(a, R.id.redoBtn);
        click(a, R.id.eraseBtn);
        click(a, R.id.undoBtn);
        // Back in erase mode the overlay is gone: undoing the restore stroke shows (70, 40)
        // transparent again.
        assertEquals(0, alpha(a, 70, 40));
        click(a, R.id.redoBtn);
        assertEquals(RED, a.workingBitmap.getPixel(70, 40));
        assertEquals(0, alpha(a, 250, 100));
        click(a, R.id.buttonSave);
        settle(a::isFinishing);
        // The result file is full size, so working points double: (70, 40) becomes (140, 80),
        // (250, 100) becomes (500, 200), (100, 160) becomes (200, 320). The last two must be
        // transparent, so no overlay colour was written.
        Bitmap out = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("editedForegroundFilePath"));
        assertEquals(RED, out.getPixel(140, 80));
        assertEquals(0, Color.alpha(out.getPixel(500, 200)));
        assertEquals(0, Color.alpha(out.getPixel(200, 320)));
    }

    @Test
    public void lassoKeepsOnlyTheInside() throws Exception {
        EraseActivity a = fromEditor(null, null);
        click(a, R.id.lassoBtn);
        // A closed square from (50, 50) to (150, 150) back to its start; the lasso keeps the
        // inside, clears the rest and then empties its path.
        stroke(a, 50, 50, 150, 50, 150, 150, 50, 150, 50, 50);
        assertEquals(RED, a.workingBitmap.getPixel(100, 100));
        assertEquals(0, alpha(a, 250, 100));
        assertEquals(0, alpha(a, 100, 190));
        assertTrue(a.brushView.lassoPath.isEmpty());
    }

    @Test
    public void lassoCancelledBySecondFingerLeavesNoTraceInTheNextCut() throws Exception {
        EraseActivity a = fromEditor(null, null);
        click(a, R.id.lassoBtn);
        touch(a, MotionEvent.ACTION_DOWN, 200, 50);
        for (int[] p : new int[][]{{300, 50}, {300, 150}, {200, 150}}) touch(a, MotionEvent.ACTION_MOVE, p[0], p[1]);
        // A two-pointer event whose second pointer (id 1, at 300, 300) goes down then up; the
        // pointer index is shifted into the action, so ACTION_POINTER_DOWN becomes 5 | 256 = 261.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = at[1].y = 300;
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP})
            a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        touch(a, MotionEvent.ACTION_UP, 200, 150);
        idle();
        stroke(a, 50, 50, 150, 50, 150, 150, 50, 150, 50, 50);
        assertEquals(RED, a.workingBitmap.getPixel(100, 100));
        // Had points of the cancelled path carried into this cut, (250, 100) would fall inside the
        // lasso and keep its colour; it must be cleared.
        assertEquals(0, alpha(a, 250, 100));
    }

    @Test
    public void targetAreaClearsConnectedColourAndToleranceRedoesTheFill() throws Exception {
        EraseActivity a = alone(RED, OTHER);
        // An eraser opened alone runs automatic removal first; reset answered with the negative
        // button returns the untouched photo.
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        click(a, R.id.targetAreaBtn);
        // A tap on the left half clears the RED region joined to it, reaching the corner (0, 0) as
        // well, while OTHER is too far in colour at the default tolerance.
        stroke(a, 40, 100);
        assertEquals(0, alpha(a, 40, 100));
        assertEquals(0, alpha(a, 0, 0));
        assertEquals(OTHER, a.workingBitmap.getPixel(250, 100));

        SeekBar bar = a.findViewById(R.id.thresholdSeekBar);
        bar.setProgress(50);
        // setProgress alone does not refill; calling onStopTrackingTouch plays the finger's
        // release that the seek bar would report.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(0, alpha(a, 250, 100));
        assertEquals(0, alpha(a, 319, 199));
        // At the wider tolerance OTHER joins the fill out to the far corner (319, 199), and the
        // new fill replaces the earlier step rather than adding one.
        assertEquals(1, a.historyEntries.size());
    }

    @Test
    public void cropShapesKeepInsideOrOutside() throws Exception {
        EraseActivity a = fromEditor(null, null);
        click(a, R.id.cropShapesButton);
        // The drag from (60, 20) to (260, 180) spans the shape's box. (65, 25) lies in the box's
        // corner yet is cleared, so the default shape does not fill its box.
        stroke(a, 60, 20, 160, 100, 260, 180);
        assertEquals(RED, a.workingBitmap.getPixel(140, 100));
        assertEquals(0, alpha(a, 65, 25));
        assertEquals(0, alpha(a, 300, 100));

        click(a, R.id.undoBtn);
        click(a, R.id.cropShapesCropOut);
        // Crop-out with a rhomb clears the inside instead, and the box corner (65, 25) lies
        // outside a rhomb, so it keeps its colour.
        click(a, R.id.cropRhomb);
        stroke(a, 60, 20, 260, 180);
        assertEquals(0, alpha(a, 160, 100));
        assertEquals(RED, a.workingBitmap.getPixel(65, 25));
        assertEquals(RED, a.workingBitmap.getPixel(300, 100));
    }

    @Test
    public void editorMaskIsAppliedAsOneAutoRemoveStep() throws Exception {
        EraseActivity a = fromEditor("foregroundFilePath", png("mask", Color.BLACK, Color.TRANSPARENT));
        // The mask's opaque left half covers working columns below 160: (40, 100) is kept and
        // (280, 100) cleared, all in one history step.
        assertEquals(RED, a.workingBitmap.getPixel(40, 100));
        assertEquals(0, alpha(a, 280, 100));
        assertEquals(1, a.historyEntries.size());
        assertEquals(1, a.mode);
        assertEquals(context.getString(R.string.erase_everything_but_foreground), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRemoveKeepsTheSubjectOrSaysItFailed() throws Exception {
        EraseActivity plain = alone(RED, RED);
        // A single-colour photo has nothing to separate, so the failure toast shows and the
        // picture stays whole.
        assertEquals(context.getString(R.string.foreground_cant_separated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, plain.mode);
        assertEquals(RED, plain.workingBitmap.getPixel(160, 100));

        Bitmap b = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        // A red rectangle over full-size (160, 100) to (480, 300), which is working (80, 50) to
        // (240, 150) after halving; (160, 100) is its centre and (20, 20) lies in the blue border.
        c.clipRect(160, 100, 480, 300);
        c.drawColor(RED);
        Intent i = new Intent(context, EraseActivity.class);
        EraseActivity a = start(i.putExtra("ERASER_SELECTED_PHOTO", Uri.fromFile(write("subject", b))));
        // Removal can finish after the loading view hides, so the test waits for the history step
        // itself.
        settle(() -> !a.historyEntries.isEmpty());
        assertEquals(16, a.mode);
        assertEquals(RED, a.workingBitmap.getPixel(160, 100));
        assertEquals(0, alpha(a, 20, 20));
        assertEquals(1, a.historyEntries.size());
    }

    @Test
    public void widthOffsetAndBlurChangeTheNextStroke() throws Exception {
        EraseActivity a = fromEditor(null, null);
        ((SeekBar) a.findViewById(R.id.widthSeekBar)).setProgress(0);
        stroke(a, 20, 40, 300, 40);
        // With the width bar at 0 the line is thin: 15 px below it stays opaque.
        assertEquals(255, alpha(a, 160, 40 + 15));
        ((SeekBar) a.findViewById(R.id.widthSeekBar)).setProgress(100);
        stroke(a, 20, 120, 300, 120);
        // With the width bar at 100 the brush reaches 45 px below the line.
        assertEquals(0, alpha(a, 160, 120 + 45));

        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        ((SeekBar) a.findViewById(R.id.offsetSeekBar)).setProgress(100);
        float z = a.imageView.getCurrentZoom(), ty = a.imageView.getTransForm().y;
        // Raw screen points at bitmap row 150 with no offset added. With the offset bar at 100 the
        // edit lands at row 50 above the finger, and row 150 itself stays RED.
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, ty + 150 * z, 0));
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, ty + 150 * z, 0));
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, ty + 150 * z, 0));
        assertEquals(0, alpha(a, 100, 50));
        assertEquals(RED, a.workingBitmap.getPixel(100, 150));

        click(a, R.id.blurButton);
        a.blurSeekBar.setProgress(0);
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        stroke(a, 20, 100, 300, 100);
        // With blur at 0 the edge is hard, so 62 px below the line is still fully opaque.
        assertEquals(255, alpha(a, 160, 100 + 62));
        a.blurSeekBar.setProgress(300);
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        stroke(a, 20, 100, 300, 100);
        int soft = alpha(a, 160, 100 + 62);
        // With blur at 300 the same pixel falls in a soft fringe, alpha strictly between 0 and
        // 255; the reset before each stroke keeps the two readings apart.
        assertTrue(soft > 0 && soft < 255);
    }

    @Test
    public void undoRedoAndResetWalkTheHistory() throws Exception {
        EraseActivity a = fromEditor(null, null);
        stroke(a, 20, 40, 300, 40);
        stroke(a, 20, 150, 300, 150);
        // Undo drops only the latest stroke, at row 150, so row 40 stays clear; redo then
        // reapplies it and leaves nothing more to redo.
        click(a, R.id.undoBtn);
        assertEquals(0, alpha(a, 160, 40));
        assertEquals(RED, a.workingBitmap.getPixel(160, 150));
        click(a, R.id.redoBtn);
        assertEquals(0, alpha(a, 160, 150));
        assertTrue(a.undoButton.isEnabled());
        assertTrue(!a.redoButton.isEnabled());

        click(a, R.id.resetBtn);
        // The positive answer keeps the current edits (row 150 still clear). The negative one
        // returns the original photo and leaves nothing to undo.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, alpha(a, 160, 150));
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RED, a.workingBitmap.getPixel(160, 150));
        assertEquals(RED, a.workingBitmap.getPixel(160, 40));
        assertTrue(!a.undoButton.isEnabled());
    }

    @Test
    public void historyKeepsTwentyStepsAndBakesTheOldest() throws Exception {
        EraseActivity a = fromEditor(null, null);
        ((SeekBar) a.findViewById(R.id.widthSeekBar)).setProgress(0);
        // Strokes at x = 5, 20, …, 305 (5 + 15 × 20); the 21st pushes the oldest out of the
        // 20-entry history.
        for (int i = 0; i < 21; i++) stroke(a, 5 + 15 * i, 20, 5 + 15 * i, 180);
        assertEquals(20, a.historyEntries.size());
        // Undos past the first entry do nothing. The first stroke at x 5 was merged into the base
        // and stays cleared, while the second (x 20) and the last (x 305) come back.
        for (int i = 0; i < 25; i++) click(a, R.id.undoBtn);
        assertEquals(0, alpha(a, 5, 100));
        assertEquals(RED, a.workingBitmap.getPixel(20, 100));
        assertEquals(RED, a.workingBitmap.getPixel(305, 100));
    }

    @Test
    public void zoomPanBackgroundAndMagnifier() throws Exception {
        EraseActivity a = fromEditor(null, null);
        click(a, R.id.eyeDropperZoomButton);
        assertEquals(View.VISIBLE, a.findViewById(R.id.eyeDropperZoomButtons).getVisibility());
        float fit = a.imageView.getCurrentZoom();
        click(a, R.id.eyeDropperZoomIn);
        click(a, R.id.eyeDropperZoomIn);
        // Two taps give 1.4 × fit, not 1.44, so each tap adds 0.2 of the fit zoom instead of
        // multiplying by 1.2.
        assertEquals(fit * 1.4f, a.imageView.getCurrentZoom(), 1e-3);
        PointF before = a.imageView.getTransForm();
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 100, 0));
        a.imageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 130, 100, 0));
        // In zoom mode a 30 px drag pans the translation by 30 and edits nothing.
        assertEquals(before.x + 30, a.imageView.getTransForm().x, 1e-3);
        assertTrue(a.historyEntries.isEmpty());

        click(a, R.id.eyeDropperZoomButton);
        // Turning zoom mode off returns touches to erasing; row 140, 80 px below this stroke,
        // keeps its colour.
        stroke(a, 250, 60, 300, 60);
        assertEquals(0, alpha(a, 275, 60));
        assertEquals(RED, a.workingBitmap.getPixel(275, 140));
        click(a, R.id.eyeDropperFitToScreen);
        assertEquals(fit, a.imageView.getCurrentZoom(), 1e-3);

        click(a, R.id.currentBgButton);
        click(a, R.id.bgBlack);
        // The black choice sets the container's background colour and fills the static background
        // bitmap used for the image.
        assertEquals(Color.BLACK, ((GradientDrawable) a.imageViewContainer.getBackground()).getColor().getDefaultColor());
        int c = EraseActivity.backgroundBitmap.getWidth() / 2;
        assertEquals(Color.BLACK, EraseActivity.backgroundBitmap.getPixel(c, c));

        ViewGroup box = a.imageViewContainer;
        EraseSView loupe = (EraseSView) box.getChildAt(box.getChildCount() - 1);
        // While a finger is down, the last child of the container draws a magnified view showing
        // the photo's RED at (c, c); after the finger lifts it draws nothing there.
        touch(a, MotionEvent.ACTION_DOWN, 250, 150);
        Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        loupe.draw(new Canvas(shot));
        int r = c;
        assertEquals(RED, shot.getPixel(r, r));
        touch(a, MotionEvent.ACTION_UP, 250, 150);
        shot.eraseColor(0);
        loupe.draw(new Canvas(shot));
        assertEquals(0, shot.getPixel(r, r));
    }

    @Test
    public void saveFromEditorReturnsTheFullSizeFile() throws Exception {
        EraseActivity a = fromEditor(null, null);
        stroke(a, 20, 100, 300, 100);
        click(a, R.id.buttonSave);
        settle(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap out = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("editedForegroundFilePath"));
        // The result is the full 640x400 photo, not the working copy, so working row 100 becomes
        // row 200 and row 20 becomes row 40.
        assertEquals(640, out.getWidth());
        assertEquals(400, out.getHeight());
        assertEquals(0, Color.alpha(out.getPixel(320, 200)));
        assertEquals(RED, out.getPixel(320, 40));
    }

    @Test
    public void skyMaskStartsRestoreAndSavesUnderTheSkyKey() throws Exception {
        EraseActivity a = fromEditor("skyFilePath", png("sky", Color.argb(150, 0, 0, 0), Color.TRANSPARENT));
        // A sky edit opens in mode 2 without the remove-background button, and its half-opaque
        // mask (alpha 150) still counts as one history step.
        assertEquals(2, a.mode);
        assertEquals(View.GONE, a.findViewById(R.id.removeBgBtn).getVisibility());
        assertEquals(5f, ((LinearLayout) a.findViewById(R.id.navigationBar)).getWeightSum(), 0);
        assertEquals(1, a.historyEntries.size());
        click(a, R.id.buttonSave);
        settle(a::isFinishing);
        Bitmap out = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("editedSkyFilePath"));
        // Read back under the sky key: the masked left half keeps a nonzero alpha and the right
        // half is cleared.
        assertNotEquals(0, Color.alpha(out.getPixel(100, 200)));
        assertEquals(0, Color.alpha(out.getPixel(540, 200)));
    }

    @Test
    public void saveAloneWritesTheCroppedPngAndOpensSaveScreen() throws Exception {
        EraseActivity a = alone(RED, RED);
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        click(a, R.id.cropShapesButton);
        stroke(a, 60, 20, 260, 180);
        Intent next = saveAlone(a);
        assertNotNull(next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap out = BitmapFactory.decodeFile(next.getStringExtra("path"));
        // The saved PNG is cropped to what the shape left, about 330 px wide and as tall as it is
        // wide, instead of the full 640x400. The activity stays open after starting the save
        // screen.
        assertEquals(330, out.getWidth(), 15);
        assertEquals(out.getWidth(), out.getHeight(), 2);
        assertTrue(!a.isFinishing());
    }

    @Test
    public void saveAloneKeepsTheLastColumnAndRowOfContent() throws Exception {
        EraseActivity a = alone(RED, Color.TRANSPARENT);
        click(a, R.id.resetBtn);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        Bitmap out = BitmapFactory.decodeFile(saveAlone(a).getStringExtra("path"));
        // The content covers full-size columns 0 to 319 and every row; exactly 320x400 means the
        // crop keeps column 319 and row 399.
        assertEquals(320, out.getWidth());
        assertEquals(400, out.getHeight());
    }

    @Test
    public void saveAloneFallsBackToTheCacheWhenPicturesIsBlocked() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.mkdirs() || pictures.isDirectory());
        // A plain file takes the saving folder's name under Pictures, so the folder cannot be made
        // there; saving must still yield a readable image for the save screen.
        assertTrue(new File(pictures, context.getString(R.string.saving_folder)).createNewFile());
        EraseActivity a = alone(RED, RED);
        Intent next = saveAlone(a);
        assertNotNull(next);
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RED, BitmapFactory.decodeFile(next.getStringExtra("path")).getPixel(100, 100));
    }

    @Test
    public void backAsksThenFinishesWithoutResult() throws Exception {
        EraseActivity a = fromEditor(null, null);
        click(a, R.id.backBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.go_back_to_editor_from_eraser),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Negative dismisses and stays. The back key raises the same dialog, and positive then
        // finishes without setting a result, so the code stays RESULT_CANCELED.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!a.isFinishing());
        a.onBackPressed();
        idle();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
