/*
 * Scroll listener that asks for the next page when the user scrolls down near the end of a
 * LinearLayoutManager list. It keeps a loading flag and a hasMore flag; the Callback it hands out
 * writes both, and a request fires only while hasMore is true and loading is false.
 */
package com.selridor.silk.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading = false;

    private boolean hasMore = true;

    private final Callback callback = new Callback() {
        @Override
        public void setLoading(boolean loading) {
            LoadMoreScrollListener.this.loading = loading;
        }

        @Override
        public void setHasMore(boolean hasMore) {
            LoadMoreScrollListener.this.hasMore = hasMore;
        }
    };

    private boolean isAtBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // linear manager
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
            int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // True when the last fully visible item is one of the final two; for example with 20
            // items, position 18 or 19 qualifies. Other layout managers never trigger a load.
            return lastVisibleItemPosition >= linearLayoutManager.getItemCount() - 2;
        }
        return false;
    }

    public Callback getCallback() {
        return callback;
    }

    public abstract void onLoadMore(Callback callback);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!hasMore || loading) return;
        if (dy > 0 && isAtBottom(recyclerView)) {
            // Set before posting, so scroll events during the 500 ms delay cannot post a second
            // request; it stays true until something clears it through the callback.
            loading = true;
            // delay some time to do loading more
            recyclerView.postDelayed(() -> onLoadMore(callback), 500);
        }
    }

    public interface Callback {

        void setLoading(boolean loading);

        void setHasMore(boolean hasMore);
    }
}
