/*
 * Builds a swipe-to-refresh screen of users: initContent inflates the layout, wires the refresh
 * gesture and the adapter, then starts the first load. Each load runs the subclass's requestUsers,
 * maps any error into a Data value through ErrorHandler, and on the main thread switches the
 * adapter between empty, failed and filled states. Tapping a row opens a chat with that user's id,
 * while the row's more button passes the bound user to onUserClick.
 */
package com.selridor.silk.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.StatusHeaderAdapter;
import com.selridor.silk.provider.Data;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.provider.http.model.UserInfoResp;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.List;

/**
 * Base screen listing users. Subclasses supply the request, the action for the "more" button and
 * the toolbar title.
 */
public abstract class UserListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in initContent, so it is null until then; getAdapter exposes this instance.
     */
    private StatusHeaderAdapter<UserInfoResp> adapter;

    /**
     * Attaches itself to the RecyclerView in its constructor, so initContent never calls
     * setAdapter.
     */
    private class UserAdapter extends StatusHeaderAdapter<UserInfoResp> {

        UserAdapter(RecyclerView recyclerView) {
            super(recyclerView);
            recyclerView.setAdapter(this);
        }

        @Override
        public DataViewHolder<UserInfoResp> onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(parent);
        }
    }

    private class UserViewHolder extends DataViewHolder<UserInfoResp> {

        final ImageView avatarView;
        final TextView nameView;

        UserViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_user, parent, false));

            avatarView = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name);

            // getData is read when the click happens, not when the holder is built, so a recycled
            // holder acts on the row it currently shows.
            itemView.setOnClickListener(v -> {
                ChatActivity.start(v.getContext(), getData().id);
            });

            itemView.findViewById(R.id.btn_more)
                            .setOnClickListener(v -> {
                                Logger.logInfo("button more is clicked");
                                onUserClick(getData());
                            });
        }

        @Override
        public void bindData(UserInfoResp data, int position) {
            Logger.logError("position = %s onBind", position);
            ImageUtils.loadImage(avatarView, data.avatar, R.drawable.icon_playlist_default);
            nameView.setText(data.name);
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycler_view);
        setToolbarTitle(getTitleId());

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorControlHighlight);
        // The pull gesture and the first load in initContent share loadUsers.
        refreshLayout.setOnRefreshListener(() -> loadUsers());

        adapter = new UserAdapter(findViewById(R.id.recycler_view));

        loadUsers();
    }

    private void loadUsers() {
        // The spinner is turned on before the request; doFinally below turns it off on success and
        // on failure.
        refreshLayout.setRefreshing(true);

        requestUsers()
                .onErrorReturn(ErrorHandler::toErrorData)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> refreshLayout.setRefreshing(false))
                .subscribe(data -> {
                    Logger.logError("user list  = %s", data);

                    if (data.isSuccess()) {
                        if (LoginGuard.isListEmpty(data.data)) {
                            // Pull-to-refresh is turned off while the list is empty and turned
                            // back on when a later load returns users.
                            refreshLayout.setEnabled(false);
                            adapter.showEmpty();
                        } else {
                            refreshLayout.setEnabled(true);
                            adapter.hideStatus();
                            adapter.setData(data.data);
                        }
                    } else {
                        adapter.showLoadFailed();
                    }
                });
    }

    /**
     * Receives the user bound to the row whose more button was tapped.
     */
    public abstract void onUserClick(UserInfoResp data);

    /**
     * Whatever thread this Single emits on, loadUsers observes its result on the main thread.
     */
    public abstract Single<Data<List<UserInfoResp>>> requestUsers();
    public abstract int getTitleId();

    public StatusHeaderAdapter<UserInfoResp> getAdapter() {
        return adapter;
    }

}
