package com.minevo.refreshloadmore;

/** Called when the user scrolls a {@link SuperRefreshRecyclerView} to its end. */
public interface OnLoadMoreListener {
    /**
     * Call setLoadingMore(false) when done; until then no further call comes.
     */
    void onLoadMore();
}
