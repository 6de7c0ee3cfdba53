/*
 * A RecyclerView scroll listener that fires a hook when upward scrolling reaches the top.
 */
package com.selridor.silk.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onReachTop when a scroll toward the top leaves the list unable to scroll further up.
 */
public abstract class TopScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // dy < 0 means the content moved toward its start, so onReachTop can fire again on each
        // later upward step that ends at the top.
        if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onReachTop();
        }
    }

    public abstract void onReachTop();
}
