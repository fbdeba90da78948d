package com.minevo.refreshloadmore;

/** Called when the user pulls a {@link SuperRefreshRecyclerView} down. */
public interface OnRefreshListener {
    /**
     * Call setRefreshing(false) when done; load-more stays off while refreshing.
     */
    void onRefresh();
}
