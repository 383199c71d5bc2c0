/*
 * Replays the editor's undo and redo against a real disk BitmapCache: snapshots keep cache keys,
 * the foreground matrix and the background name, while bitmaps live in files under the cache
 * folder. saveState pushes the current snapshot and captures a new one. step moves one snapshot
 * between the stacks and waits until every bitmap it asked the cache for has arrived. The second
 * test checks the cache itself for put, get, contains and clear.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Vector;

import testutil.DialogTests;

/** The editor's undo history: snapshots of keys and placement, bitmaps kept in the disk cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditHistoryTest {
    Context context = RuntimeEnvironment.getApplication();
    File dir = new File(context.getCacheDir(), "BITMAP_CACHE");
    BitmapCache cache = new BitmapCache(dir, false);
    Vector<EditSnapshot> undoStack = new Vector<>(), redoStack = new Vector<>();
    EditSnapshot current = new EditSnapshot();
    ImageState state = new ImageState(filled(Color.RED));
    /**
     * Bitmaps step still awaits: 2 when the snapshot has a foreground, else 1; each callback
     * counts down.
     */
    int pending;

    static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // As PhotoEditorActivity.saveState / undoState / redoState / restoreSnapshot do it.
    void saveState() {
        // Pushes the current snapshot and clears redo, then captures the state into a fresh
        // current and writes its bitmap under the new key.
        undoStack.add(new EditSnapshot(current));
        redoStack.clear();
        (current = new EditSnapshot()).capture(state);
        cache.put(current.bitmapKey, state.getBitmap(), key -> { });
    }

    void step(Vector<EditSnapshot> from, Vector<EditSnapshot> to) throws Exception {
        to.add(new EditSnapshot(current));
        current = new EditSnapshot(from.remove(from.size() - 1));
        pending = current.hasForeground ? 2 : 1;
        cache.get(current.bitmapKey, bitmap -> { state.setBitmap(bitmap); pending--; });
        // The matrix and background name are set at once; only bitmaps come back through
        // callbacks.
        state.setForegroundMatrix(current.foregroundMatrix);
        state.setBackgroundName(current.backgroundName);
        if (current.hasForeground) cache.get(current.foregroundKey, bitmap -> { state.setForeground(bitmap); pending--; });
        DialogTests.waitFor(() -> pending == 0);
    }

    @Test
    public void eachSavedStateUndoesAndRedoesFromTheDiskCache() throws Exception {
        // The starting red bitmap is stored under the first snapshot's key so the last undo can
        // load it.
        cache.put(current.bitmapKey, state.getBitmap(), key -> { });
        state.setBitmap(filled(Color.BLUE));
        state.setBackgroundName("bg_1.jpg");
        state.setForegroundMatrix(new Matrix());
        // Translated before the first save, so both saved snapshots carry x = 5 while the starting
        // one stays identity.
        state.getForegroundMatrix().setTranslate(5, 0);
        saveState();
        state.setForeground(filled(Color.GREEN));
        state.setBitmap(filled(Color.YELLOW));
        saveState();
        // The foreground key is made after the last save; the copy of current that the first undo
        // pushes onto redo carries it, so the final redo loads the green foreground.
        current.newForegroundKey();
        cache.put(current.foregroundKey, state.getForeground(), key -> { });

        // Undo gives blue with bg_1.jpg, undo again gives the red start with no background, and
        // two redos return to yellow with the green foreground.
        step(undoStack, redoStack);
        assertEquals(Color.BLUE, state.getBitmap().getPixel(1, 1));
        assertEquals("bg_1.jpg", state.getBackgroundName());
        step(undoStack, redoStack);
        assertEquals(Color.RED, state.getBitmap().getPixel(1, 1));
        assertTrue(state.getForegroundMatrix().isIdentity());
        assertNull(state.getBackgroundName());
        step(redoStack, undoStack);
        step(redoStack, undoStack);
        assertEquals(Color.YELLOW, state.getBitmap().getPixel(1, 1));
        assertEquals(Color.GREEN, state.getForeground().getPixel(1, 1));
        float[] values = new float[9];
        state.getForegroundMatrix().getValues(values);
        assertEquals(5f, values[Matrix.MTRANS_X], 0f);
    }

    @Test
    public void keysCountAtOnceUnknownKeysGiveNullAndClearForgetsAll() throws Exception {
        Bitmap source = filled(Color.RED);
        cache.put("a", source, key -> { });
        // The source is recycled right after put, yet get still returns red, and contains is true
        // before any read.
        source.recycle();
        assertTrue(cache.contains("a"));
        // Both slots start non-null and blank, so the wait sees each callback replace them: null
        // for the unknown key, a red 20 by 20 bitmap for "a".
        Bitmap[] got = {filled(0), filled(0)};
        cache.get("a", bitmap -> got[0] = bitmap);
        cache.get("missing", bitmap -> got[1] = bitmap);
        DialogTests.waitFor(() -> got[1] == null && got[0] != null && got[0].getWidth() == 20 && got[0].getPixel(0, 0) != 0);
        assertEquals(Color.RED, got[0].getPixel(0, 0));
        // Clear drops the key and its file on disk, and a later get answers null.
        cache.clear();
        assertFalse(cache.contains("a"));
        cache.get("a", bitmap -> got[0] = bitmap);
        DialogTests.waitFor(() -> got[0] == null);
        assertFalse(new File(dir, "a").exists());
    }
}
