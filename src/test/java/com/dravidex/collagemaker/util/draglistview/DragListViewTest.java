/*
 * Builds a sticker editor with a red sticker, an invisible locked placeholder standing for the
 * cut-out's layer and a green sticker, lists them top layer first in a DragListView, and drags the
 * top row to the bottom with synthetic touches. The drag listener rebuilds the editor's sticker
 * vector from the adapter's new order. The test then checks both the adapter ids and which layer
 * the merged bitmap draws on top. Layout is redone after every touch so the recycler view moves
 * its rows during the drag.
 */
package com.dravidex.collagemaker.util.draglistview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.PictureEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sticker.DrawableSticker;
import sticker.Sticker;
import testutil.DialogTests;

/** The layer list as the editor builds it: dragging a row reorders the stickers, the cut-out's layer included. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DragListViewTest {
    /**
     * Field initialisers run for each test instance, so every test gets its own activity, editor
     * and list.
     */
    AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    PictureEditorView editor = new PictureEditorView(activity);
    DragListView list = new DragListView(activity);
    StickerLayerAdapter adapter;
    /**
     * Set by the drag listener on drop as {from, to}; the test waits for it to become non-null.
     */
    int[] dragged;

    /**
     * Adds a 50 by 50 sticker of one colour to the editor and returns it.
     */
    DrawableSticker sticker(int color) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(activity.getResources(), bitmap));
        editor.addStickerQuietly(sticker);
        return sticker;
    }

    void layout() {
        // 0x40000000 is MeasureSpec's EXACTLY mode, so the list is measured at exactly 300 by 600
        // pixels.
        list.measure(300 | 0x40000000, 600 | 0x40000000);
        list.layout(0, 0, 300, 600);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Laying out after each event lets the recycler view move its rows as the drag goes on.
        layout();
    }

    @Test
    public void draggingTheTopRowToTheBottomPutsTheCutoutInFront() throws Exception {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        editor.setImageSource(photo);
        editor.layout(0, 0, 100, 100);
        Bitmap cutout = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(Color.BLUE);
        // The blue cut-out is drawn at the placeholder's layer, so whether it covers the stickers
        // depends on where the placeholder sits in the order.
        editor.foregroundBitmap = cutout;
        DrawableSticker red = sticker(Color.RED);
        Sticker placeholder = new DrawableSticker(new ColorDrawable());
        // Id 0 is what the adapter's top row must carry after the drag.
        placeholder.id = 0L;
        placeholder.setVisible(false);
        placeholder.setLocked(true);
        editor.addStickerQuietly(placeholder);
        DrawableSticker green = sticker(Color.GREEN);
        // Green was added last, so at this point it is drawn above the cut-out.
        assertEquals(Color.GREEN, editor.createStickerBitmap().getPixel(10, 10));

        List<Pair<Long, String>> items = new ArrayList<>();
        // Rows run from the last sticker to the first, so row 0 is green, row 1 the placeholder
        // and row 2 red.
        for (int i = editor.getStickerCount() - 1; i >= 0; i--) items.add(new Pair<>(editor.getStickers().get(i).id, ""));
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setCanDragHorizontally(false);
        list.setDragListListener(new DragListView.DragListListener() {
            public void onItemDragStarted(int position) { }
            public void onItemDragging(int position, float x, float y) { }
            public void onItemDragEnded(int from, int to) {
                dragged = new int[]{from, to};
                // Rebuilds the order bottom layer first: adapter row count-1 becomes stickers[0].
                // After the drop the rows are placeholder, red, green, so the stickers become
                // green, red, placeholder and the cut-out is drawn on top. A sticker whose id is
                // in no adapter row would be left out.
                Vector<Sticker> reordered = new Vector<>();
                for (int i = editor.getStickerCount() - 1; i >= 0; i--) {
                    for (Sticker sticker : editor.getStickers()) {
                        if (adapter.getUniqueItemId(i) == sticker.id) reordered.add(sticker);
                    }
                }
                // Refilled in place so the editor keeps its own vector instance.
                editor.getStickers().clear();
                editor.getStickers().addAll(reordered);
            }
        });
        adapter = new StickerLayerAdapter(items, R.layout.list_item, R.id.draggable_item, false, editor.getStickers(), cutout);
        list.setAdapter(adapter, true);
        layout();
        View row = list.getRecyclerView().getChildAt(1);
        // Row 1 is the placeholder's row; it still gets a thumbnail although the placeholder's
        // drawable is an empty ColorDrawable.
        assertNotNull(((ImageView) row.findViewById(R.id.layerThumbnail)).getDrawable());
        int rowHeight = row.getHeight();
        View handle = list.getRecyclerView().getChildAt(0).findViewById(R.id.draggable_item);
        // The press starts at the centre of row 0's drag handle.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = rowHeight / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a quarter row carry the finger 2.5 rows down, from the middle of row 0 to
        // the middle of row 2, which gives the drop from 0 to 2.
        for (int step = 1; step <= 10; step++) touch(MotionEvent.ACTION_MOVE, x, y + step * rowHeight / 4f);
        touch(MotionEvent.ACTION_UP, x, y + 10 * rowHeight / 4f);
        // The end callback can come after the drop settles, so the test waits for it.
        DialogTests.waitFor(() -> dragged != null);

        assertArrayEquals(new int[]{0, 2}, dragged);
        assertEquals(green.id, adapter.getUniqueItemId(2));
        assertEquals(0L, adapter.getUniqueItemId(0));
        assertEquals(green, editor.getStickers().get(0));
        assertEquals(red, editor.getStickers().get(1));
        // Pixel (10, 10) turns blue: with the placeholder as top layer, the cut-out covers green.
        assertEquals(Color.BLUE, editor.createStickerBitmap().getPixel(10, 10));
    }
}
