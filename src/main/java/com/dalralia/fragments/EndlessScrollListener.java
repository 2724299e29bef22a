package com.dalralia.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells a list whether its last adapter position is on screen. The chat list is laid out in
 * reverse with the newest message at index 0, so the last position is the oldest message and
 * "true" means the user has reached the top, where older messages can be loaded.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLayoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Called on every scroll, and after a layout that changes the visible items (RecyclerView
     * then reports a scroll of 0, 0). An empty list reports false.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        onLoadMore(totalItemCount > 0 && lastVisibleItem == totalItemCount - 1);
    }

    /**
     * @param val true when the last (oldest) item is visible, false otherwise.
     */
    public abstract void onLoadMore(boolean val);
}
