package app.assets;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when fewer than visibleThreshold items remain below the visible ones. Only one
 * request runs at a time: the next request is blocked until the item count grows past the count
 * seen at the last load.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 10;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items now, and as of the last load
    int totalItemCount;
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    int visibleItemCount;
    int firstVisiblePosition;
    private final LinearLayoutManager layoutManager;

    /**
     * Use this when the list is replaced. After a reset, the next onLoadMore call again receives
     * page 1.
     */
    public void resetState(int previousTotal, boolean loading) {
        this.previousTotal = previousTotal;
        this.loading = loading;
        startPage = 1;
        currentPage = 0;
    }

    /** What the double-exposure dialog calls resetState. */
    public void reset(int previousTotal, boolean loading) {
        resetState(previousTotal, loading);
    }
    public abstract void onLoadMore(int page);

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        this.visibleItemCount = view.getChildCount();
        this.totalItemCount = layoutManager.getItemCount();
        this.firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (loading) {
            // A load is considered finished only when the count grows. If a load adds no items,
            // loading stays true and no further pages are requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 50 items, 8 visible, first visible at 32. Then 50 - 8 = 42 <= 32 + 10, so the
        // next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisiblePosition + visibleThreshold)) {
            // End has been reached
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

     int startPage;
}
