/*
 * Wraps a RecyclerView and an empty-view frame, stacked in one frame, inside a SwipeRefreshLayout,
 * and lays a bottom loading-more text over the whole widget. A scroll listener on the list calls
 * the load-more listener once the list is scrolled down as far as it goes. It then sets a busy
 * flag that blocks further calls until the caller clears it with setLoadingMore(false). Pulls go
 * to the refresh listener given to init, and showEmpty and showData swap which of the list and the
 * empty frame is visible.
 */
package com.minevo.refreshloadmore;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down and asks for more when scrolled to its end, and that shows an empty view
 * in place of the list on request. The empty view can be pulled to refresh too.
 */
public class SuperRefreshRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final FrameLayout emptyContainer;
    private final TextView loadingMoreView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMoreEnable = true;
    /**
     * True from the moment onLoadMore is called until the caller passes false to setLoadingMore;
     * while true, no further load starts.
     */
    private boolean loadingMore;

    public SuperRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        emptyContainer = new FrameLayout(context);
        // Both children fill the same frame, so visibility alone decides which one is seen.
        emptyContainer.setVisibility(GONE);
        content.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(emptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The refresh target is the frame, so ask the list itself whether it can still scroll up.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                // Only a visible list can block the pull. While the empty view shows, this returns
                // false, so a pull on it always starts a refresh.
                return recyclerView.getVisibility() == VISIBLE && recyclerView.canScrollVertically(-1);
            }
        });
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingMoreView = new TextView(context);
        loadingMoreView.setText("正在加载...");
        loadingMoreView.setGravity(Gravity.CENTER);
        loadingMoreView.setBackgroundColor(0xeeffffff);
        loadingMoreView.setTextColor(Color.GRAY);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        loadingMoreView.setPadding(0, padding, 0, padding);
        loadingMoreView.setVisibility(GONE);
        // Added after the refresh layout, so it is drawn over the bottom of the list and does not
        // scroll with it; 10 dp of padding is 20 px at density 2.
        addView(loadingMoreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // dy is 0 on layout passes, so newly shown data alone never starts a load. No load
                // starts while a refresh runs.
                if (dy > 0 && !rv.canScrollVertically(1) && loadingMoreEnable && onLoadMoreListener != null
                        && !loadingMore && !swipeRefreshLayout.isRefreshing()) {
                    // The flag is set before the listener runs, so scroll events during the call
                    // cannot start a second load.
                    setLoadingMore(true);
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /** Either listener may be null: no refresh on pull, or no load-more at the end. */
    public void init(RecyclerView.LayoutManager layoutManager, final OnRefreshListener onRefreshListener, OnLoadMoreListener onLoadMoreListener) {
        recyclerView.setLayoutManager(layoutManager);
        this.onLoadMoreListener = onLoadMoreListener;
        // A null listener disables pulling; a non-null one leaves the enabled state as
        // setRefreshEnabled last left it.
        if (onRefreshListener == null) {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshListener.onRefresh();
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    public void setLoadingMoreEnable(boolean enable) {
        loadingMoreEnable = enable;
    }

    public void setLoadingMore(boolean loadingMore) {
        // The caller must pass false when its load ends, or the scroll listener never asks again.
        this.loadingMore = loadingMore;
        loadingMoreView.setVisibility(loadingMore ? VISIBLE : GONE);
    }

    /** The view {@link #showEmpty} shows in place of the list. */
    public void setEmptyView(View emptyView) {
        // Replaces any earlier empty view, detaching the new one from its parent first, since a
        // view can have only one parent.
        emptyContainer.removeAllViews();
        if (emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyContainer.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the empty view; a non-null listener is called when it is tapped. */
    public void showEmpty(View.OnClickListener onEmptyClickListener) {
        // A null listener leaves whatever click listener the container already has.
        if (onEmptyClickListener != null) {
            emptyContainer.setOnClickListener(onEmptyClickListener);
        }
        recyclerView.setVisibility(GONE);
        emptyContainer.setVisibility(VISIBLE);
    }

    public void showData() {
        emptyContainer.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }
}
