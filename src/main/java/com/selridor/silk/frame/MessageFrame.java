/*
 * Lists chat conversations held by ChatManager, reloading the whole list whenever a local
 * broadcast for a conversation update, login or logout arrives. Tapping a row opens a chat with
 * the user derived from the conversation's talk id and clears its unread badge; a long press asks
 * for confirmation and then removes the conversation from the list and from ChatManager. Becoming
 * visible only asks ChatManager to sync; the list itself changes when the receiver fires or a row
 * is deleted. An empty list gets a status header.
 */
package com.selridor.silk.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selridor.silk.App;
import com.selridor.silk.R;
import com.selridor.silk.activity.ChatActivity;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.list.ContextBoundReceiver;
import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.list.LazyView;
import com.selridor.silk.provider.database.entity.MessageEntity;
import com.selridor.silk.provider.database.entity.UserEntity;
import com.selridor.silk.util.FormatUtils;
import com.selridor.silk.util.ImageUtils;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.BadgeImageView;

import java.util.List;

public class MessageFrame extends LazyView {

    private final BroadcastReceiver updateReceiver;
    private final ConversationAdapter adapter;

    public MessageFrame(Activity activity) {
        super(activity, R.layout.frame_message);

        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ConversationAdapter(recyclerView);

        // Each broadcast replaces the full list with ChatManager's current conversations, whatever
        // the action.
        updateReceiver = new ContextBoundReceiver(activity) {
            @Override
            public void handleReceive(Context context, Intent intent) {
                Logger.logError("received update intent = %s", intent);
                adapter.setData(ChatManager.getInstance().getConversations());
            }
        };

        // All three actions are handled the same way by the receiver above.
        App.registerLocalReceiver(updateReceiver,
                "action_conversation_update",
                "action_user_logout",
                "action_user_login");

        // Fills the list at construction, before any broadcast arrives.
        adapter.setData(ChatManager.getInstance().getConversations());
    }

    private class ConversationViewHolder extends DataViewHolder<MessageEntity> {

        final BadgeImageView avatarView;
        final TextView nameView;
        final TextView contentView;
        final TextView timeView;

        private ConversationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_message, parent, false));

            avatarView = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name);
            contentView = itemView.findViewById(R.id.msg);
            timeView = itemView.findViewById(R.id.time);

            itemView.setOnClickListener(view -> {
                long talkUserId = ChatManager.getUserIdFromTalkId(getData().getTalkId());
                // Only the view's badge is cleared; bindData sets it again from the entity's
                // getHasRead on the next bind.
                avatarView.setShowBadge(false);
                ChatActivity.start(parent.getContext(), talkUserId);
            });

            itemView.setOnLongClickListener(v -> {
                new AlertDialog.Builder(v.getContext(), R.style.PopupTheme)
                        .setMessage(R.string.delete_conversation_hint)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            // The list is updated first, and the removed entity's talk id is then
                            // used to delete the conversation from ChatManager.
                            MessageEntity entity = adapter.removeData(getData());
                            ChatManager.getInstance().deleteConversation(entity.getTalkId());
                        })
                        .show();
                // Returning true consumes the long press so the row's click handler does not also
                // fire.
                return true;
            });
        }

        @Override
        public void bindData(MessageEntity data, int position) {
            Logger.logError("position = %s onBind", position);
            long talkUserId = ChatManager.getUserIdFromTalkId(getData().getTalkId());
            // Name and avatar come from UserManager's cache by the other user's id, and an empty
            // name is shown as " -- ".
            UserEntity user = UserManager.getInstance().getCachedUser(talkUserId);
            ImageUtils.loadImage(avatarView, user.getAvatar(), R.drawable.icon_playlist_default);
            nameView.setText(TextUtils.isEmpty(user.getName()) ? " -- " : user.getName());

            // Unread conversations show the badge.
            avatarView.setShowBadge(!data.getHasRead());
            contentView.setText(data.getContent());
            timeView.setText(FormatUtils.formatRelativeTime(data.getCreateTime()));
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Unlike the feed frames, this syncs on every visibility, not only while the list is
        // empty.
        ChatManager.getInstance().syncConversations();
    }

    private class ConversationAdapter extends HeaderFooterAdapter<MessageEntity> {

        private final RecyclerView recyclerView;

        private View headerView;

        ConversationAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            recyclerView.setAdapter(this);
        }

        @Override
        public DataViewHolder<MessageEntity> onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return new ConversationViewHolder(parent);
        }

        void showHeader() {
            if (headerView == null) {
                headerView = LayoutInflater.from(recyclerView.getContext())
                        .inflate(R.layout.common_status_header, recyclerView, false);
            }

            // The header is added only when there are no conversations and no header is attached
            // yet.
            if (getDataCount() <= 0 && getHeaderCount() == 0) {
                addHeaderView(headerView);
            }
        }

        @Override
        public void setData(List<MessageEntity> data) {
            // The base call runs first, so showHeader sees the new count.
            super.setData(data);

            if (data.isEmpty()) {
                showHeader();
            } else {
                hideHeader();
            }
        }

        void hideHeader() {
            if (headerView != null) {
                removeHeaderView(headerView);
                // Nulling the view makes the next showHeader inflate a new one.
                headerView = null;
            }
        }
    }
}
