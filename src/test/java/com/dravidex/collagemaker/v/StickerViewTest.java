/*
 * Exercises the sticker view on a 400 by 400 editor with six corner icons and a recorder that
 * turns listener callbacks into strings. Tests add stickers through the sticker grid or directly,
 * drive them with taps and drags from DialogTests, and check mapped centres and corners, the
 * recorded events and pixels of the merged sticker bitmap. Each icon is reached by tapping the
 * corner pair at twice its gravity in getMappedCorners, so REMOVE at gravity 0 sits at c[0], c[1]
 * and ALIGN_HORIZONTALLY at gravity 2 at c[4], c[5].
 */
package com.dravidex.collagemaker.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.AppConstants;
import common.StickerAssets;
import sticker.DrawableSticker;
import sticker.Sticker;
import sticker.StickerIcon;
import sticker.TextSticker;
import stickerevent.AlignIconEvent;
import stickerevent.DeleteIconEvent;
import stickerevent.EditIconEvent;
import stickerevent.FlipIconEvent;
import stickerevent.ZoomIconEvent;
import stickerlist.StickerAdapter;
import testutil.DialogTests;
import text.TextInfo;

/** Stickers on the photo as the editor sets them up: corner icons, touches, layers and the merged picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {
    AppCompatActivity activity;
    PictureEditorView view;
    /**
     * Filled by Recorder in call order; some tests read only its last entries.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        view = new PictureEditorView(activity);
        view.setImageSource(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Exact 400 by 400 measure specs (0x40000000 is MeasureSpec's EXACTLY mode), then layout,
        // so the view has its size before any sticker is placed.
        view.measure(400 | 0x40000000, 400 | 0x40000000);
        view.layout(0, 0, 400, 400);
        // FLIP and EDIT share gravity 1, and ZOOM and ROTATE share gravity 3 with the same zoom
        // event; the text sticker test shows which of the pair answers on a text sticker.
        view.setIcons(Arrays.asList(icon(R.drawable.ic_close, 0, "REMOVE", new DeleteIconEvent()),
                icon(R.drawable.multi_ic_sticker_ic_scale_black, 3, "ZOOM", new ZoomIconEvent()),
                icon(R.drawable.multi_ic_sticker_ic_flip_black, 1, "FLIP", new FlipIconEvent()),
                icon(R.drawable.multi_ic_edit_black, 1, "EDIT", new EditIconEvent()),
                icon(R.drawable.multi_ic_rotate_black, 3, "ROTATE", new ZoomIconEvent()),
                icon(R.drawable.multi_ic_center_black, 2, "ALIGN_HORIZONTALLY", new AlignIconEvent())));
        view.setLocked(false);
        // With constraint on, a dragged sticker's centre is held inside the view, as the last test
        // checks.
        view.setConstrained(true);
        view.setOnStickerOperationListener(new Recorder());
    }

    /**
     * Builds an icon from a drawable resource and attaches the action it runs when tapped.
     */
    StickerIcon icon(int drawable, int gravity, String tag, sticker.StickerIconEvent event) {
        StickerIcon icon = new StickerIcon(ContextCompat.getDrawable(activity, drawable), gravity, tag);
        icon.setIconEvent(event);
        return icon;
    }

    /**
     * A 100 by 100 red sticker, not yet added to the view.
     */
    DrawableSticker redSticker() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return new DrawableSticker(new BitmapDrawable(activity.getResources(), bitmap));
    }

    void tap(float x, float y) {
        // A drag that starts and ends at one point acts as a tap.
        DialogTests.drag(view, x, y, x, y);
    }

    @Test
    public void addMoveZoomFlipMergeAndDeleteThroughIcons() {
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, AppConstants.stickerColumns));
        // Clicking a grid cell hands its bitmap to this callback, which adds it to the editor as a
        // DrawableSticker.
        grid.setAdapter(new StickerAdapter(activity, StickerAssets.firstPageStickers(), AppConstants.stickerColumns,
                bitmap -> view.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(), bitmap)))));
        grid.measure(400 | 0x40000000, 800 | 0x40000000);
        grid.layout(0, 0, 400, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Sticker sticker = view.getCurrentSticker();
        assertTrue(sticker instanceof DrawableSticker);
        assertEquals("added", events.get(0));
        // The new sticker is placed at the view's centre, x = 200, and is 200 wide.
        PointF center = sticker.getMappedCenter();
        assertEquals(200, center.x, 0.5f);
        assertEquals(200, sticker.getBoundRect().width(), 0.5f);

        // Moving the press from (200, 200) to (260, 210) shifts the centre by the same (60, 10).
        DialogTests.drag(view, 200, 200, 230, 205, 260, 210, 260, 210);
        assertEquals(260, sticker.getMappedCenter().x, 0.5f);
        assertEquals(210, sticker.getMappedCenter().y, 0.5f);
        assertTrue(events.contains("dragFinished"));

        float[] c = sticker.getMappedCorners();
        // Dragging the zoom corner (gravity 3, c[6], c[7]) out by 100 both ways takes the width
        // from 200 to 400.
        DialogTests.drag(view, c[6], c[7], c[6] + 100, c[7] + 100, c[6] + 100, c[7] + 100);
        assertEquals(400, sticker.getBoundRect().width(), 1f);
        assertTrue(events.contains("zoomFinished"));

        c = sticker.getMappedCorners();
        // The FLIP corner mirrors the sticker, so corner 0's x ends up right of corner 2's x.
        tap(c[2], c[3]);
        assertTrue(events.contains("flipped"));
        assertTrue(sticker.getMappedCorners()[0] > sticker.getMappedCorners()[2]);

        Bitmap merged = view.createStickerBitmap();
        // At (260, 210), the sticker's centre, the merged bitmap holds the sticker's colour; at
        // (5, 5), off the sticker, it stays transparent.
        assertEquals(Color.parseColor("#FFC107"), merged.getPixel(260, 210));
        assertEquals(0, merged.getPixel(5, 5));

        c = sticker.getMappedCorners();
        // The REMOVE corner deletes the sticker and leaves the list empty.
        tap(c[0], c[1]);
        assertTrue(view.getStickers().isEmpty());
        assertTrue(events.contains("deleted"));
    }

    @Test
    public void layerPlaceholderDrawsTheCutoutBetweenStickersAndCannotBePicked() {
        DrawableSticker below = redSticker(), above = redSticker();
        view.addSticker(below);
        Sticker placeholder = new DrawableSticker(new ColorDrawable());
        placeholder.id = 0L;
        placeholder.setVisible(false);
        placeholder.setLocked(true);
        // Placeholder added between the two red stickers; the blue cut-out is drawn at its layer.
        view.addStickerQuietly(placeholder);
        Bitmap cutout = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(Color.BLUE);
        view.foregroundBitmap = cutout;
        // The upper sticker moved to the origin covers (50, 50), away from the centre where the
        // lower one lies.
        above.getMatrix().setTranslate(0, 0);
        view.addStickerQuietly(above);

        Bitmap merged = view.createStickerBitmap();
        // Blue at the centre means the cut-out covers the lower sticker; red at (50, 50) means the
        // upper sticker covers the cut-out.
        assertEquals(Color.BLUE, merged.getPixel(200, 200));
        assertEquals(Color.RED, merged.getPixel(50, 50));
        view.setHandlingSticker(null);
        // Only the cut-out lies under (395, 395), and the invisible locked placeholder is not
        // picked, so nothing is selected and onStickerUnselected fires.
        tap(395, 395);
        assertNull(view.getCurrentSticker());
        assertTrue(events.contains("outside"));
    }

    @Test
    public void aTurnedStickerIsPickedOnItsDrawnShape() {
        DrawableSticker sticker = redSticker();
        view.addSticker(sticker);
        sticker.setRotation(45);
        // Deselected first so each tap has to hit-test the sticker's shape.
        view.setHandlingSticker(null);
        tap(110, 110); // the unturned square's corner, off the turned one
        assertNull(view.getCurrentSticker());
        tap(200, 80); // the turned square's top, above the unturned one
        assertEquals(sticker, view.getCurrentSticker());
    }

    @Test
    public void aStickerDeletedAfterBeingReselectedIsNotRestored() {
        DrawableSticker sticker = redSticker();
        view.addSticker(sticker);
        view.setHandlingSticker(null);
        PointF center = sticker.getMappedCenter();
        // Tapping the centre reselects the sticker; the next tap, on its REMOVE corner, deletes
        // it.
        tap(center.x, center.y);
        float[] c = sticker.getMappedCorners();
        tap(c[0], c[1]);
        assertTrue(events.contains("deleted"));
        Bitmap before = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(before));
        // Restoring must not bring back the deleted sticker, so the frames drawn before and after
        // are compared pixel for pixel.
        view.restoreHandlingSticker();
        // No border or icons come back for the deleted sticker.
        Bitmap after = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(after));
        assertTrue(before.sameAs(after));
        assertNull(view.getCurrentSticker());
    }

    @Test
    public void textStickerShowsEditInsteadOfFlipAndDoubleTapEditsIt() {
        TextInfo info = new TextInfo();
        info.text = "Hi";
        TextSticker text = new TextSticker(activity, info);
        view.addSticker(text);
        float[] c = text.getMappedCorners();
        // On a text sticker the gravity-1 corner runs the edit icon, which the recorder logs as a
        // double tap, and no flip is reported.
        tap(c[2], c[3]);
        assertTrue(events.contains("doubleTapped"));
        assertFalse(events.contains("flipped"));

        events.clear();
        PointF center = text.getMappedCenter();
        // Four events at one point, down, up, down, up, 50 ms apart: the first pair is reported as
        // a click, the second as a double tap, and these are the last two entries.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    center.x, center.y, 0);
            view.dispatchTouchEvent(event);
        }
        assertEquals(Arrays.asList("clicked", "doubleTapped"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void constrainedDragKeepsTheCentreInsideAndAlignCentresHorizontally() {
        DrawableSticker sticker = redSticker();
        view.addSticker(sticker);
        // Dragging far past the right edge stops the centre at x = 400, the view's right edge.
        DialogTests.drag(view, 200, 200, 600, 200, 900, 250, 900, 250);
        assertEquals(400, sticker.getMappedCenter().x, 0.5f);
        float[] c = sticker.getMappedCorners();
        // The ALIGN_HORIZONTALLY corner moves the centre back to the middle, x = 200.
        tap(c[4], c[5]);
        assertEquals(200, sticker.getMappedCenter().x, 0.5f);
    }

    /**
     * Maps each callback to a fixed string; touch-down and raw touch callbacks are left out so
     * events holds only sticker operations.
     */
    class Recorder implements StickerView.OnStickerOperationListener {
        public void onStickerAdded(Sticker s) { events.add("added"); }
        public void onStickerClicked(Sticker s) { events.add("clicked"); }
        public void onStickerDeleted(Sticker s) { events.add("deleted"); }
        public void onStickerDragFinished(Sticker s) { events.add("dragFinished"); }
        public void onStickerTouchedDown(Sticker s) { }
        public void onStickerZoomFinished(Sticker s) { events.add("zoomFinished"); }
        public void onStickerFlipped(Sticker s) { events.add("flipped"); }
        public void onStickerDoubleTapped(Sticker s) { events.add("doubleTapped"); }
        public void onTouchDown(float x, float y) { }
        public void onTouchMove(float x, float y) { }
        public void onTouchUp(float x, float y) { }
        public void onStickerUnselected() { events.add("outside"); }
    }
}
