/*
 * Feeds a RecyclerView of layer rows from a shared list of (id, label) pairs and draws a small
 * bitmap for each row when it is bound. Each pair's id also serves as the RecyclerView stable id,
 * so rows keep their identity while an ItemTouchHelper reorders them through moveItem. Dragging
 * can begin from a grab handle on touch-down instead of a long press, and that path needs
 * touchHelper to be assigned after construction. Sticker thumbnails are rendered fresh on every
 * bind from the sticker list, while the cut-out bitmap is shown as it is.
 */
package com.dravidex.collagemaker.util.draglistview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.Collections;
import java.util.List;

import sticker.Sticker;

/**
 * One row per layer, top layer first: (sticker id, label) items, each shown by a thumbnail of its
 * sticker; id 0 is the cut-out's layer and shows the cut-out.
 */
public class StickerLayerAdapter extends RecyclerView.Adapter<StickerLayerAdapter.LayerViewHolder> {

    /**
     * Longest side, in pixels, of a rendered sticker thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 120;
    private final List<Pair<Long, String>> items;
    private final int layoutId;
    private final int grabHandleId;
    final boolean dragOnLongPress;
    private final List<Sticker> stickers;
    private final Bitmap cutout;
    /**
     * Assigned from outside once the helper is attached; while it is null, touching the grab
     * handle starts no drag.
     */
    ItemTouchHelper touchHelper;

    public StickerLayerAdapter(List<Pair<Long, String>> items, int layoutId, int grabHandleId, boolean dragOnLongPress,
                               List<Sticker> stickers, Bitmap cutout) {
        this.items = items;
        this.layoutId = layoutId;
        this.grabHandleId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        this.stickers = stickers;
        this.cutout = cutout;
        // Stable ids come from getItemId, which returns the pair's id, so the ids in the list must
        // be distinct.
        setHasStableIds(true);
    }

    public long getUniqueItemId(int position) {
        return items.get(position).first;
    }

    /**
     * Scans the rows in order and returns the first one with the id, or RecyclerView.NO_POSITION
     * when no row carries it.
     */
    public int getPositionForItemId(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).first == id) return i;
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public long getItemId(int position) {
        return getUniqueItemId(position);
    }

    void moveItem(int from, int to) {
        // Swaps the two entries in the backing list, which the caller shares, and then tells the
        // RecyclerView so the row animates.
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(LayerViewHolder holder, int position) {
        long id = getUniqueItemId(position);
        // Starts as null for any id other than 0, so a recycled row whose sticker is gone shows no
        // image instead of a stale one.
        Bitmap thumbnail = id == 0L ? cutout : null;
        for (Sticker sticker : stickers) {
            // Id 0 is skipped here so the cut-out is never replaced by a sticker thumbnail; if
            // several stickers share an id, the last one found wins.
            if (sticker.id == id && id != 0L) thumbnail = thumbnail(sticker);
        }
        holder.thumbnail.setImageBitmap(thumbnail);
    }

    /** The sticker drawn without its placement, scaled to fit the thumbnail size. */
    private static Bitmap thumbnail(Sticker sticker) {
        // Fits the longer side to 120 px: a 600 x 300 sticker gets scale 0.2 and a 120 x 60
        // bitmap.
        float scale = THUMBNAIL_SIZE / (float) Math.max(sticker.getWidth(), sticker.getHeight());
        // Math.max(1, ...) keeps both sides at least 1 px, because a very thin sticker could round
        // to 0 and createBitmap rejects sizes of zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(sticker.getWidth() * scale)),
                Math.max(1, Math.round(sticker.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        Matrix placement = new Matrix(sticker.getMatrix());
        // The placement matrix is copied, cleared so the sticker draws at the origin without its
        // editor transform, and then put back so the editor's placement is unchanged.
        sticker.getMatrix().reset();
        sticker.draw(canvas);
        sticker.setMatrix(placement);
        return bitmap;
    }

    class LayerViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        @SuppressLint("ClickableViewAccessibility")
        LayerViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.layerThumbnail);
            // Returns false so the touch still reaches the row's other handling; a drag starts
            // only on ACTION_DOWN and only when long-press dragging is off.
            view.findViewById(grabHandleId).setOnTouchListener((v, event) -> {
                if (!dragOnLongPress && event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                    touchHelper.startDrag(this);
                }
                return false;
            });
        }
    }
}
