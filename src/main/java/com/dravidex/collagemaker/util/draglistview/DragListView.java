/*
 * Wraps one RecyclerView and an ItemTouchHelper whose callback reorders StickerLayerAdapter rows
 * as a dragged row passes others. The callback reports the drag's start, its motion and its end to
 * the DragListListener. dragFrom and dragTo carry the start and current positions from
 * onSelectedChanged through onMove to clearView. setAdapter must come before any drag, because
 * onMove calls the adapter directly. It also hands the touch helper to the adapter.
 */
package com.dravidex.collagemaker.util.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A list whose rows are reordered by dragging their grab handle (or by a long press). */
public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragging(int position, float x, float y);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;
    private DragListListener listener;
    private StickerLayerAdapter adapter;
    private boolean canDragHorizontally = true;
    /**
     * These hold NO_POSITION whenever no drag is in progress.
     */
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder holder) {
                // Vertical moves are always allowed, and horizontal ones only when
                // canDragHorizontally is set. Swipe flags are 0, so rows never swipe and onSwiped
                // stays empty.
                int flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                if (canDragHorizontally) flags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(flags, 0);
            }

            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // dragTo follows each step, so at the end it holds the final position. Dragging
                // row 2 down to 4 gives moves 2→3 and 3→4, then onItemDragEnded(2, 4).
                dragTo = to.getAdapterPosition();
                adapter.moveItem(from.getAdapterPosition(), dragTo);
                // Returning true tells ItemTouchHelper the adapter has already moved the row.
                return true;
            }

            @Override
            public void onChildDraw(android.graphics.Canvas c, RecyclerView rv, RecyclerView.ViewHolder holder, float dX, float dY,
                                    int actionState, boolean active) {
                super.onChildDraw(c, rv, holder, dX, dY, actionState, active);
                // dX and dY are the row's offset from its resting place, not screen coordinates,
                // and they are reported only while the user is actively moving it.
                if (active && listener != null) listener.onItemDragging(holder.getAdapterPosition(), dX, dY);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
                super.onSelectedChanged(holder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
                    // Both are set to the start position, so a drag that never moves ends with
                    // from equal to to.
                    dragFrom = dragTo = holder.getAdapterPosition();
                    if (listener != null) listener.onItemDragStarted(dragFrom);
                }
            }

            @Override
            public void clearView(RecyclerView rv, RecyclerView.ViewHolder holder) {
                super.clearView(rv, holder);
                // The guard skips the end callback when clearView runs without a drag having
                // started.
                if (dragFrom != RecyclerView.NO_POSITION && listener != null) listener.onItemDragEnded(dragFrom, dragTo);
                dragFrom = dragTo = RecyclerView.NO_POSITION;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging stays off until an adapter is set, and after that it follows
                // the adapter's own flag.
                return adapter != null && adapter.dragOnLongPress;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        // This toggles only nested scrolling with parent views.
        recyclerView.setNestedScrollingEnabled(scrollingEnabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        // If this override runs from the superclass constructor, the final recyclerView field is
        // still null there.
        if (recyclerView != null) recyclerView.setVerticalScrollBarEnabled(enabled);
    }

    public void setDragListListener(DragListListener listener) {
        this.listener = listener;
    }

    public void setAdapter(StickerLayerAdapter adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        adapter.touchHelper = touchHelper;
        // A fixed size lets RecyclerView skip its own relayout when adapter changes do not alter
        // its size.
        recyclerView.setHasFixedSize(hasFixedItemSize);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
