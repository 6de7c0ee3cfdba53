/*
 * Shows a two-column grid of public voice announcements with pull-to-refresh and load-more paging,
 * and lets a logged-in user post one. Each server item is wrapped in an AnnounceItem carrying a
 * per-row expanded flag, so the flag survives view recycling. loadAnnounces either replaces the
 * list on reload or appends a page keyed by the last item's create time, ignoring reloads within a
 * minute of the previous request while items are shown. All rows share one AudioPlayer; each row
 * tags its visualizer with the file it started, and playback callbacks reset only a visualizer
 * whose tag still matches. The first load runs when the frame becomes visible with no data.
 */
package com.selridor.silk.frame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.activity.ChatActivity;
import com.selridor.silk.activity.LoginActivity;
import com.selridor.silk.activity.PermissionActivity;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.LazyView;
import com.selridor.silk.list.StatusHeaderAdapter;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.provider.http.model.AnnounceReq;
import com.selridor.silk.provider.http.model.AnnounceResp;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.AudioPlayer;
import com.selridor.silk.util.DialogUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.LoadingDialog;
import com.selridor.silk.widget.RecorderDialog;
import com.selridor.silk.widget.ToastUtil;
import com.selridor.silk.widget.VoiceVisualizerView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFrame extends LazyView {

    private final AnnounceAdapter adapter;
    private final SwipeRefreshLayout refreshLayout;

    /**
     * Shared by every row; bindData asks it whether the row's file is playing, so a recycled view
     * shows the right state.
     */
    private final AudioPlayer voicePlayer = new AudioPlayer();

    private class AnnounceItem {

        final AnnounceResp announce;

        /**
         * Kept on the item rather than the holder, so the choice outlives rebinding to another
         * view.
         */
        boolean expanded = false;

        private AnnounceItem(AnnounceResp announce) {
            this.announce = announce;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public DiscoverFrame(Activity activity) {
        super(activity, R.layout.frame_discover);

        RecyclerView recyclerView = findView(R.id.recycler_view);
        // Two columns; AnnounceAdapter calls setGridSpanLookup against this grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));

        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorControlHighlight);

        adapter = new AnnounceAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        // Load-more passes false to append a page, while pull-to-refresh passes true to replace
        // the list.
        adapter.setOnLoadMoreListener(() -> loadAnnounces(false));
        refreshLayout.setOnRefreshListener(() -> loadAnnounces(true));

        // Posting needs a login and then the RECORD_AUDIO permission; only a grant reaches
        // postAnnounce, and a denial shows an explanatory dialog.
        findView(R.id.post_voice).setOnClickListener(v -> {
            if (UserManager.getInstance().isLoggedIn()) {
                PermissionActivity.request(granted -> {
                    if (granted) {
                        postAnnounce();
                    } else {
                        new AlertDialog.Builder(getContext(), R.style.PopupTheme)
                                .setMessage(R.string.need_open_audio)
                                .setPositiveButton(R.string.i_know, null)
                                .show();
                    }
                }, Manifest.permission.RECORD_AUDIO);
            } else {
                // Without a login, a snackbar offers an action that opens LoginActivity.
                Snackbar.make(v, R.string.you_are_not_login, Snackbar.LENGTH_LONG)
                        .setAction(R.string.go_login, _v -> AndroidUtils
                                .startActivity(getContext(), LoginActivity.class))
                        .show();
            }
        });
    }

    private class AnnounceViewHolder extends DataViewHolder<AnnounceItem> {

        final ImageView avatarView;
        final VoiceVisualizerView voiceView;
        final TextView nameView;
        final TextView signView;

        AnnounceViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_discover_item, parent, false));

            avatarView = itemView.findViewById(R.id.image);
            voiceView = itemView.findViewById(R.id.btn_play);
            nameView = itemView.findViewById(R.id.name);
            signView = itemView.findViewById(R.id.sign);

            // The view is marked playing and tagged with the file before playback starts, so the
            // callbacks can tell which file this view last started.
            voiceView.setOnClickListener(_v -> {
                Logger.logInfo("play voice");
                AnnounceResp announce = getData().announce;
                voiceView.setPlaying(true);
                voiceView.setTag(announce.file);
                voicePlayer.play(announce.file, new AudioPlayer.PlayCallback() {
                    @Override
                    public void onError() {
                        Logger.logDebug("fail to play voice = %s", announce.file);
                        // A later click on this same view retags it with the new file, so a stale
                        // callback from the earlier file leaves the new playback's state alone.
                        if (voiceView.getTag() != null && voiceView.getTag().equals(announce.file)) {
                            voiceView.setPlaying(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.logInfo("complete to play voice = %s", announce.file);
                        if (voiceView.getTag() != null && voiceView.getTag().equals(announce.file)) {
                            voiceView.setPlaying(false);
                        }
                    }
                });
            });

            // A tap on the avatar area opens a chat with the poster's fromId, and like posting it
            // requires a login.
            itemView.findViewById(R.id.image_layout).setOnClickListener(v -> {
                Logger.logInfo("start to chat");
                if (UserManager.getInstance().isLoggedIn()) {
                    ChatActivity.start(DiscoverFrame.this.getContext(), getData().announce.fromId);
                } else {
                    Snackbar.make(v, R.string.you_are_not_login, Snackbar.LENGTH_LONG)
                            .setAction(R.string.go_login, _v -> AndroidUtils
                                    .startActivity(DiscoverFrame.this.getContext(), LoginActivity.class))
                            .show();
                }
            });

            itemView.findViewById(R.id.text_switch_layout).setOnClickListener(v -> {
                // The flag is flipped on the item first and then applied, so the toggled state is
                // what a rebind restores.
                getData().expanded = !getData().expanded;
                setExpanded(getData().expanded);
            });
        }

        /**
         * Exactly one of name and sign is visible: expanded shows the sign, collapsed shows the
         * name.
         */
        private void setExpanded(boolean expanded) {
            if (expanded) {
                nameView.setVisibility(View.GONE);
                signView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                signView.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindData(AnnounceItem data, int position) {
            Logger.logError("position = %s onBind", position);

            ImageUtils.loadImage(avatarView, data.announce.avatar, R.drawable.icon_playlist_default);
            nameView.setText(data.announce.name);
            signView.setText(data.announce.sign);

            // Playing state is read from the shared player each bind rather than stored per row.
            voiceView.setPlaying(voicePlayer.isPlaying(data.announce.file));

            setExpanded(data.expanded);
        }
    }

    private class AnnounceAdapter extends StatusHeaderAdapter<AnnounceItem> {

        AnnounceAdapter(RecyclerView recyclerView) {
            super(recyclerView);
            setGridSpanLookup();
        }

        @Override
        public DataViewHolder<AnnounceItem> onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new AnnounceViewHolder(parent);
        }
    }

    /**
     * When LoginGuard.isListEmpty reports the response list empty, a new empty list is returned,
     * so the adapter always gets a list object.
     */
    private List<AnnounceItem> toAnnounceItems(List<AnnounceResp> respList) {
        List<AnnounceItem> announceItems = new ArrayList<>();
        if (!LoginGuard.isListEmpty(respList)) {
            for (AnnounceResp resp : respList) {
                announceItems.add(new AnnounceItem(resp));
            }
        }
        return announceItems;
    }

    /**
     * Start time in milliseconds of the last request that got past the throttle, for reloads and
     * pages alike. It starts at 0, so the first reload is never held back.
     */
    private long lastRequestTime;

    private void loadAnnounces(boolean reload) {
        // The spinner is shown even for a throttled reload, which hides it again after 500 ms so
        // the pull still gives visible feedback.
        refreshLayout.setRefreshing(true);

        // while items are shown, reloads are allowed at most once a minute; paging is not held back
        if (reload && adapter.getDataCount() > 0
                && System.currentTimeMillis() - lastRequestTime < 60 * 1000) {
            Logger.logError("ignore request, since interval time is shorter than 1m");
            refreshLayout.postDelayed(() -> refreshLayout.setRefreshing(false), 500);
            return;
        }
        // Paging requests also update this time, so a reload within a minute of a page load is
        // ignored too.
        lastRequestTime = System.currentTimeMillis();

        // paging continues from the create time of the last shown item
        long startTime = -1;
        // -1 is sent for a reload or an empty grid.
        if (!reload && adapter.getDataCount() > 0) {
            // For example, with 40 items shown, the next page is requested from the createTime of
            // item 39.
            startTime = adapter.getData(adapter.getDataCount() - 1).announce.createTime;
        }

        ApiManager.getInstance()
                .getApiService()
                .getPublicAnnounces(startTime)
                .onErrorReturn(ErrorHandler::toErrorData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // No doFinally here: the spinner is cleared in the subscriber, which also runs
                    // on failure because errors were mapped into data above.
                    refreshLayout.setRefreshing(false);
                    if (data.isSuccess()) {
                        List<AnnounceItem> items = toAnnounceItems(data.data);
                        if (reload) {
                            // A reload replaces all items and resets every row's expanded flag,
                            // since new AnnounceItem wrappers are built.
                            adapter.setData(items);
                        } else {
                            adapter.appendData(items);
                            // A page of fewer than 20 items is treated as the last one. For
                            // example, 12 items lead to showNoMoreData, while exactly 20 call
                            // startLoading(false).
                            if (items.size() < 20) {
                                adapter.showNoMoreData();
                            } else {
                                adapter.startLoading(false);
                            }
                        }
                        // Checked on the total count after either branch, so an empty page
                        // appended to existing items still hides the status.
                        if (adapter.getDataCount() == 0) {
                            adapter.showEmpty();
                        } else {
                            adapter.hideStatus();
                        }
                    } else {
                        // With items on screen, a failure only shows a toast and keeps the grid;
                        // with none, the failed status replaces it.
                        if (adapter.getDataCount() > 0) {
                            ToastUtil.showMessage(data.getError());
                        } else {
                            adapter.showLoadFailed();
                        }
                    }
                });

    }

    private void postAnnounce() {
        // The loading dialog stays up until the reply arrives, when the subscriber dismisses it.
        LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        ApiManager.getInstance().getApiService()
                .createAnnounce(new AnnounceReq(null))
                .onErrorReturn(ErrorHandler::toErrorData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    loadingDialog.dismiss();
                    // server codes: 3004 opens the recorder, 3003 and 3002 are posting limits
                    if (data.code == 3004) {
                        new RecorderDialog(getContext()).show();
                    } else if (data.code == 3003) {
                        DialogUtils.showMessage(getContext(), getContext().getString(R.string.post_too_quick));
                    } else if (data.code == 3002) {
                        DialogUtils.showMessage(getContext(),
                                getContext().getString(R.string.chance_has_been_used_up));
                    } else {
                        // Every other code, including any success code, ends in a toast of
                        // data.getError().
                        ToastUtil.showMessage(data.getError());
                    }
                });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Loads only while the grid is empty, so returning to a filled frame does not fetch again.
        if (adapter.getDataCount() == 0) {
            loadAnnounces(true);
        }
    }
}
