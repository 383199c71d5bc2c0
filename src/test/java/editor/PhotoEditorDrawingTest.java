/*
 * Puts a 400x400 white photo into a PictureEditorView, wraps it in a PhotoEditor, and records each
 * listener callback as a string in events. Each stroke lays the view out and drags horizontally
 * across it. merged reads one pixel from the drawing layer combined with the photo, so comparing
 * against white tells painted pixels from untouched ones. The single test switches modes in
 * sequence and depends on the strokes that earlier steps left on the layer.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.dravidex.collagemaker.v.PictureEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import brush.MagicBrushAdapter;
import testutil.DialogTests;

/** The draw tool as the editor drives it: pen, neon, magic stamps and eraser on the drawing layer, undo/redo, merge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorDrawingTest {
    PictureEditorView view;
    PhotoEditor editor;
    /**
     * Appended in callback order; assertions read either the last entry or search the whole list.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        view = new PictureEditorView(activity);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        view.setImageSource(photo);
        editor = new PhotoEditor.Builder(activity, view).setTextScalable(true).build();
        editor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            public void onAddViewListener(ViewType type, int count) { events.add("add " + type + " " + count); }
            public void onStartViewChangeListener(ViewType type) { events.add("start"); }
            public void onStopViewChangeListener(ViewType type) { events.add("stop"); }
            // Only the count is kept, so "remove 2" matches any view type.
            public void onRemoveViewListener(ViewType type, int count) { events.add("remove " + count); }
            public void onRemoveViewListener(int count) { }
        });
    }

    void stroke(float y) {
        // 400 | 0x40000000 packs size 400 with the exact measure mode, the same value
        // MeasureSpec.makeMeasureSpec(400, EXACTLY) gives. Measuring and laying out before each
        // drag is needed because the view is not attached to a window, so touch coordinates would
        // otherwise have no bounds.
        view.measure(400 | 0x40000000, 400 | 0x40000000);
        view.layout(0, 0, 400, 400);
        // Drags along a fixed row y from x = 40 to x = 240, so x = 120 lies in the middle of every
        // stroke.
        DialogTests.drag(view, 40, y, 80, y, 120, y, 160, y, 200, y, 240, y, 240, y);
    }

    int merged(int x, int y) {
        // A fresh merged bitmap is built on each call, so every read sees the layer as it is now.
        return editor.getBrushDrawingView().createMergedBitmap(view.getCurrentBitmap()).getPixel(x, y);
    }

    @Test
    public void penNeonStampsAndEraserChangeTheLayerAndUndoRedoStrokes() {
        editor.setBrushMode(1);
        editor.setBrushDrawingMode(true);
        editor.setBrushColor(Color.RED);
        stroke(50);
        assertEquals(Color.RED, merged(120, 50));
        // The first pen stroke is reported as brush drawing number 1.
        assertEquals("add BRUSH_DRAWING 1", events.get(events.size() - 1));

        editor.setBrushMode(2);
        editor.setBrushColor(Color.BLUE);
        stroke(150);
        // In this mode the stroke's centre line comes out white on the merged image while a pixel
        // 16 px below it is coloured, so both rows are checked.
        assertEquals(Color.WHITE, merged(120, 150));
        assertNotEquals(Color.WHITE, merged(120, 150 + 16));

        editor.setMagicBrush((MagicBrush) MagicBrushAdapter.getMagicBrushes(view.getContext()).get(0));
        editor.setBrushMode(3);
        editor.setBrushDrawingMode(true);
        stroke(250);
        // Samples 12 px right of and below the drag point at x = 80 on row 250, where the stamp is
        // expected to leave colour.
        assertNotEquals(Color.WHITE, merged(80 + 12, 250 + 12));

        // Undo removes the stamp stroke, the last of three strokes, and the listener reports the
        // two that remain.
        editor.undo();
        assertEquals(Color.WHITE, merged(80 + 12, 250 + 12));
        assertTrue(events.contains("remove 2"));
        // Redo puts the removed stroke back, so the stamp pixel is coloured again.
        editor.redo();
        assertNotEquals(Color.WHITE, merged(80 + 12, 250 + 12));

        editor.setEraserSize(40);
        // The eraser is 40 wide and retraces the pen stroke on row 50, so the red pixel there
        // returns to the white photo.
        editor.brushEraser();
        stroke(50);
        assertEquals(Color.WHITE, merged(120, 50));

        editor.clearBrushDrawing();
        assertEquals(Color.WHITE, merged(120, 150));
    }
}
