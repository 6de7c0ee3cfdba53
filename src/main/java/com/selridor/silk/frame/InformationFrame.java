/*
 * Shows a vertical news feed of share cards and opens a card's url in a web view on tap. loadFeed
 * passes ApiManager.fetchFeeds the milliseconds elapsed since the previous fetch, adds the
 * returned cards at the top and scrolls there, and refuses to start while a fetch is still
 * running. When a fetch returns no cards, NewsAdapter adds a status header asking for another pull
 * and removes it once cards arrive. The first fetch runs when the frame becomes visible with an
 * empty list.
 */
package com.selridor.silk.frame;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.activity.WebViewActivity;
import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.list.LazyView;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.model.ShareCard;
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.util.Logger;
import com.selridor.silk.util.glide.GlideHelper;
import com.selridor.silk.widget.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class InformationFrame extends LazyView {

    private final NewsAdapter adapter;
    private final SwipeRefreshLayout refreshLayout;

    public InformationFrame(Activity activity) {
        super(activity, R.layout.frame_information);

        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new NewsAdapter(recyclerView);

        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorControlHighlight);
        refreshLayout.setOnRefreshListener(() -> {
            Logger.logError("try to pull refresh");
            loadFeed();
        });
    }

    private class NewsViewHolder extends DataViewHolder<ShareCard> {

        final TextView titleView;
        final TextView sourceView;

        final View imageLayout;
        final List<ImageView> images;

        {
            imageLayout = itemView.findViewById(R.id.image_layout);

            // Three fixed slots, so a card shows at most its first three images.
            images = new ArrayList<>();
            images.add(itemView.findViewById(R.id.image1));
            images.add(itemView.findViewById(R.id.image2));
            images.add(itemView.findViewById(R.id.image3));
        }

        private NewsViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_news, parent, false));

            titleView = itemView.findViewById(R.id.title);
            sourceView = itemView.findViewById(R.id.source);

            itemView.setOnClickListener(v -> {
                String url = getData().url;
                Logger.logError("start to open url = %s", url);
                WebViewActivity.start(InformationFrame.this.getContext(), url);
            });
        }

        @Override
        public void bindData(ShareCard data, int position) {
            titleView.setText(data.title);
            sourceView.setText(data.from);

            // With no images, the whole image block is hidden rather than each slot.
            if (LoginGuard.isListEmpty(data.images)) {
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                // The index carries over to the second loop, which hides the image views left
                // over. For example, a card with 2 images shows image1 and image2 and hides
                // image3, and a card with more than 3 images shows its first 3.
                int i = 0;
                for (; i < data.images.size() && i < images.size(); i++) {
                    ImageView imageView = images.get(i);
                    String imageUrl = data.images.get(i);

                    imageView.setVisibility(View.VISIBLE);
                    GlideHelper.getRequestManager(InformationFrame.this.getContext())
                            .load(imageUrl)
                            .into(imageView);
                }

                for (; i < images.size(); i++) {
                    images.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    private long lastFetchTime;
    /**
     * Handle of the latest fetch; a finished Single subscription reports itself disposed, so
     * non-null and not disposed means a fetch is still running.
     */
    private Disposable request;

    private void loadFeed() {
        if (request != null && !request.isDisposed()) {
            Logger.logError("ignore current feed request");
            return;
        }

        // doFinally below turns the spinner off whether the fetch succeeds or fails.
        refreshLayout.setRefreshing(true);
        // The argument is the elapsed time since the last fetch started. On the first call
        // lastFetchTime is 0, so it equals the current epoch time in milliseconds.
        request = ApiManager.getInstance().fetchFeeds(System.currentTimeMillis() - lastFetchTime)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshLayout.setRefreshing(false))
                .subscribe(data -> {
                    Logger.logError("current append size = %s", data.size());
                    // New cards go in at position 0 ahead of the existing ones, which are kept.
                    adapter.addData(0, data);
                    adapter.scrollToTop();
                }, error -> {
                    ToastUtil.showError(error);
                    Logger.logError("fail to request feed error = %s", error);
                });
        // Recorded when the request starts, not when it completes, and recorded even if it later
        // fails.
        lastFetchTime = System.currentTimeMillis();
    }

    private class NewsAdapter extends HeaderFooterAdapter<ShareCard> {

        private final RecyclerView recyclerView;
        /**
         * Inflated lazily and set back to null when hidden, so each showHeader after a hide
         * inflates a fresh view.
         */
        private View headerView;

        NewsAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            recyclerView.setAdapter(this);
        }

        @Override
        public DataViewHolder<ShareCard> onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(parent);
        }

        void scrollToTop() {
            recyclerView.smoothScrollToPosition(0);
        }

        @Override
        public void addData(int position, List<ShareCard> data) {
            // The base insert runs first, so showHeader sees the updated count.
            super.addData(position, data);

            if (data.isEmpty()) {
                showHeader();
            } else {
                hideHeader();
            }
        }

        void showHeader() {
            if (headerView == null) {
                headerView = LayoutInflater.from(recyclerView.getContext())
                        .inflate(R.layout.common_status_header, recyclerView, false);
                TextView textView = headerView.findViewById(R.id.hint);
                textView.setText(R.string.try_pull_again);
            }

            // Adds the header only if there are no cards and no header yet; for example, an empty
            // fetch while 15 cards are shown adds nothing.
            if (getDataCount() <= 0 && getHeaderCount() == 0) {
                addHeaderView(headerView);
            }
        }

        void hideHeader() {
            if (headerView != null) {
                removeHeaderView(headerView);
                headerView = null;
            }
        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Fetches only while the list is empty; later visits rely on pull-to-refresh.
        if (adapter.getDataCount() == 0) {
            loadFeed();
        }
    }

}
