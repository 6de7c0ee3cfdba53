/*
 * Adapter that always carries a loading footer, inflated and added as the first footer by the
 * constructor, and drives it from load state. setOnLoadMoreListener attaches a
 * LoadMoreScrollListener to the RecyclerView and keeps that listener's Callback, so startLoading
 * and showNoMoreData update both the footer views and the listener's flags. Until a listener is
 * set, those calls change only the views.
 */
package com.selridor.silk.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selridor.silk.R;

public abstract class LoadingFooterAdapter<DATA> extends HeaderFooterAdapter<DATA> {

    @SuppressWarnings("WeakerAccess")
    public final RecyclerView recyclerView;

    private final ProgressBar progressBar;

    private final TextView loadingText;

    private LoadMoreScrollListener.Callback loadStateCallback;

    public LoadingFooterAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.common_footer_loading, recyclerView, false);
        progressBar = view.findViewById(R.id.progress_bar);
        loadingText = view.findViewById(R.id.text);
        addFooterView(view);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        if (progressBar == null) {
            throw new IllegalStateException("you haven't enable footer loading feature!");
        }
        // Only the first call attaches a scroll listener; later calls return here and their
        // listener is not used.
        if (loadStateCallback != null) return;
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
            @Override
            public void onLoadMore(Callback callback) {
                if (onLoadMoreListener != null) onLoadMoreListener.onLoadMore();
            }
        };
        loadStateCallback = scrollListener.getCallback();
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void startLoading(boolean clearList) {
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.is_loading);
        if (loadStateCallback != null) {
            loadStateCallback.setLoading(clearList);
            // Re-arms paging after showNoMoreData, so scrolling near the end can request pages
            // again.
            loadStateCallback.setHasMore(true);
        }
    }

    public void hideLoading() {
        // Only the footer views change here; the listener's flags stay as they are.
        progressBar.setVisibility(View.GONE);
        loadingText.setText("");
    }


    public void showNoMoreData() {
        // The view change waits 500 ms, the same delay the listener uses before loading, while the
        // flags below change at once and stop further requests.
        progressBar.postDelayed(() -> {
            progressBar.setVisibility(View.GONE);
            loadingText.setText(R.string.no_more_data);
        }, 500L);

        if (loadStateCallback != null) {
            loadStateCallback.setLoading(false);
            loadStateCallback.setHasMore(false);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
