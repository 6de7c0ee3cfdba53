/*
 * Runs a one-to-one chat screen for the user id passed to start. Messages come from the local
 * database into a reversed RecyclerView whose adapter index 0 is the newest message, drawn at the
 * bottom. loadMessages(true) adds newer records at the front, scrolling to the top loads older
 * ones at the end, and a conversation-update broadcast triggers another load of newer records.
 * Sending goes through ChatManager, and the conversation opened in start is closed again in
 * onDestroy.
 */
package com.selridor.silk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.App;
import com.selridor.silk.R;
import com.selridor.silk.list.BaseActivity;
import com.selridor.silk.list.ContextBoundReceiver;
import com.selridor.silk.list.DataViewHolder;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.listener.SimpleTextWatcher;
import com.selridor.silk.listener.TopScrollListener;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.database.entity.MsgRecordEntity;
import com.selridor.silk.provider.database.entity.UserEntity;
import com.selridor.silk.provider.http.ErrorHandler;
import com.selridor.silk.util.AndroidUtils;
import com.selridor.silk.util.FormatUtils;
import com.selridor.silk.util.Logger;
import com.selridor.silk.widget.ToastUtil;

import java.util.List;

public class ChatActivity extends BaseActivity {
    /**
     * Id of the other user, read from the key_target_id extra; it is 0 when the extra is missing.
     */
    private long targetId;
    private RecyclerView recyclerView;
    private EditText inputEdit;
    private ImageView sendButton;
    private MessageAdapter adapter;

    /**
     * Any conversation-update broadcast reloads newer messages, whatever session it concerns;
     * loadMessages only queries this chat's session.
     */
    private final ContextBoundReceiver messageReceiver = new ContextBoundReceiver(this) {
        @Override
        public void handleReceive(Context context, Intent intent) {
            Logger.logError("chat activity receives new message");
            loadMessages(true);
        }
    };

    private final ContextBoundReceiver profileReceiver = new ContextBoundReceiver(this) {
        @Override
        public void handleReceive(Context context, Intent intent) {
            Logger.logError("receive profile update message in chat activity");
            refreshTitle();
        }
    };

    private Drawable createTintedDrawable(@ColorRes int defaultColor,
                                          @ColorRes int selectedColor,
                                          @ColorRes int pressedColor,
                                          @DrawableRes int resId) {
        // Returns null when the resource can't be loaded, and the caller then sets a null
        // background.
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        if (drawable == null) return null;

        // mutate gives this drawable its own state, so the tint doesn't spread to other drawables
        // loaded from the same resource; each view holder gets its own copy.
        drawable = DrawableCompat.wrap(drawable).mutate();

        // State specs are matched in order, so a selected bubble takes the selected color even
        // while pressed. The last spec covers a bubble that is neither pressed nor selected.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}
                },
                new int[]{
                        ContextCompat.getColor(this, selectedColor),
                        ContextCompat.getColor(this, pressedColor),
                        ContextCompat.getColor(this, defaultColor)
                }
        );

        DrawableCompat.setTintList(drawable, colorStateList);
        return drawable;
    }

    public static void start(Context context, long userId) {
        // Chatting with oneself is refused with a toast before any conversation is opened.
        if (userId == UserManager.getInstance().getUserId()) {
            ToastUtil.showResId(R.string.cannot_chat_with_self);
            return;
        }

        // Opens the session for this user before launching; onDestroy closes it.
        ChatManager.getInstance().openConversation(ChatManager.getSessionId(userId));
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("key_target_id", userId);
        AndroidUtils.startActivitySafely(context, intent);
    }

    private void setSendEnabled(boolean enabled) {
        // A disabled button is also dimmed to 30% opacity.
        sendButton.setAlpha(enabled ? 1.f : 0.3f);
        sendButton.setEnabled(enabled);
    }

    private void refreshTitle() {
        final UserEntity entity = UserManager.getInstance().getCachedUser(targetId);
        // Falls back to -- when the cached user has no name. The title is refreshed again whenever
        // a profile broadcast for this user arrives.
        setTitleText(TextUtils.isEmpty(entity.getName()) ? "--" : entity.getName());
        Logger.logError("current target user id = %s", targetId);
    }

    private void loadMessages(boolean newMessage) {
        String sessionId = ChatManager.getSessionId(targetId);

        List<MsgRecordEntity> list;
        // Loading newer messages: with an empty adapter it calls getMsgRecordsBefore with a bound
        // of -1. Otherwise it calls getRecentMsgRecords with the create time of item 0. Either way
        // it inserts the result at index 0, the bottom of the reversed list.
        if (newMessage) {
            if (adapter.getDataCount() == 0) {
                list = LocalDatabase.getInstance().getMsgRecordsBefore(sessionId, -1);
            } else {
                final MsgRecordEntity first = adapter.getData(0);
                list = LocalDatabase.getInstance().getRecentMsgRecords(sessionId, first.getCreateTime());
            }
            adapter.addData(0, list);
        } else {
            // Loading older messages: it uses the create time of the last item, the top of the
            // list, to append earlier records. With no items there is nothing to page from, so
            // nothing happens.
            if (adapter.getDataCount() > 0) {
                MsgRecordEntity last = adapter.getData(adapter.getDataCount() - 1);
                list = LocalDatabase.getInstance().getMsgRecordsBefore(sessionId, last.getCreateTime());
                adapter.appendData(list);
            }
        }
    }

    private void sendMessage() {
        // The button is disabled during the request and re-enabled in doFinally on both outcomes.
        // On success the input is cleared and the list jumps to position 0, where the newest
        // message sits.
        setSendEnabled(false);
        ChatManager.getInstance()
                .sendMessage(targetId, inputEdit.getText().toString())
                .doFinally(() -> setSendEnabled(true))
                .subscribe(msg -> {
                    inputEdit.setText("");
                    recyclerView.scrollToPosition(0);
                }, throwable -> {
                    Logger.logError("fail to post message, error = %s", throwable);

                    String message;
                    // Error code 4001 gets the you_are_in_black_room text; any other error uses
                    // the generic message from ErrorHandler.
                    int errorCode = ErrorHandler.toErrorCode(throwable);
                    if (errorCode == 4001) {
                        message = getString(R.string.you_are_in_black_room);
                    } else {
                        message = ErrorHandler.getErrorMessage(throwable);
                    }
                    ToastUtil.showMessage(message);
                });
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Read before refreshTitle, which looks the user up by this id.
        targetId = getIntent().getLongExtra("key_target_id", 0);

        setContentView(R.layout.activity_chat);
        refreshTitle();

        recyclerView = findViewById(R.id.recycler_view);
        inputEdit = findViewById(R.id.input_edit);
        sendButton = findViewById(R.id.send_button);

        // show the latest message
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        // The third argument reverses the layout, so adapter position 0 is drawn at the bottom.
        // That is why newer messages are inserted at index 0 and why scrolling to 0 shows the
        // latest one.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        recyclerView.setAdapter(adapter);

        // Reaching the top of the reversed list means the oldest loaded message is visible, so
        // older ones are paged in.
        recyclerView.addOnScrollListener(new TopScrollListener() {
            @Override
            public void onReachTop() {
                Logger.logError("recycler view reach top position");
                loadMessages(false);
            }
        });

        sendButton.setOnClickListener(v -> sendMessage());
        // Sets the initial state from the current text; the watcher below then toggles it on each
        // text change.
        setSendEnabled(inputEdit.getText().length() != 0);
        inputEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                setSendEnabled(s.length() != 0);
            }
        });
        // scroll to the latest message when the input is clicked
        inputEdit.setOnClickListener(v -> recyclerView.scrollToPosition(0));

        // Initial load: the adapter is still empty here, so this takes the -1 bound path.
        loadMessages(true);

        // Receivers are registered only after the adapter and title exist, since their handlers
        // touch them; onDestroy unregisters them.
        App.registerLocalReceiver(messageReceiver, new IntentFilter("action_conversation_update"));
        IntentFilter filter = new IntentFilter("action_avatar_update");
        // Using the target id as a category keeps avatar-update intents tagged with another user's
        // id from matching this filter.
        filter.addCategory(String.valueOf(targetId));
        App.registerLocalReceiver(profileReceiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both receivers and closes the conversation opened in start.
        App.unregisterLocalReceivers(messageReceiver, profileReceiver);
        ChatManager.getInstance().closeConversation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_detail) {
            UserDetailActivity.start(this, targetId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class MessageAdapter extends HeaderFooterAdapter<MsgRecordEntity> {
        private final int sentViewType = 1;

        @Override
        public int getDataViewType(int position) {
            // Messages from the current user get view type 1 and the sent layout; everything else
            // gets -1 and the received layout.
            return getData(position).getFromId() == UserManager.getInstance().getUserId() ? sentViewType : -1;
        }

        @Override
        public DataViewHolder<MsgRecordEntity> onCreateDataViewHolder(ViewGroup parent, int dataViewType) {
            int layoutId;
            Drawable drawable;
            if (dataViewType == sentViewType) {
                layoutId = R.layout.activity_chat_item_sent;
                // Sent and received bubbles share the selected color but differ in their default
                // and pressed colors and in shape.
                drawable = createTintedDrawable(R.color.msg_sent_default, R.color.msg_selected, R.color.msg_sent_pressed, R.drawable.shape_message_sent);
            } else {
                layoutId = R.layout.activity_chat_item_received;
                drawable = createTintedDrawable(R.color.msg_received_default, R.color.msg_selected, R.color.msg_received_pressed, R.drawable.shape_message_received);
            }

            View view = ChatActivity.this.getLayoutInflater().inflate(layoutId, parent, false);
            // The tinted drawable becomes the background of content_layout, the same view that
            // takes the long click below.
            ViewCompat.setBackground(view.findViewById(R.id.content_layout), drawable);

            return new MessageViewHolder(view);
        }
    }

    private class MessageViewHolder extends DataViewHolder<MsgRecordEntity> {
        private final TextView contentView;

        private MessageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            // A long click opens a dialog with the message time, formatted as yyyy-MM-dd HH:mm,
            // and a delete button. The listener returns true so the click is consumed.
            itemView.findViewById(R.id.content_layout).setOnLongClickListener(v -> {
                Logger.logError("chat item long click");
                //noinspection ConstantConditions
                final MsgRecordEntity data = MessageViewHolder.this.getData();
                new AlertDialog.Builder(v.getContext(), R.style.PopupTheme)
                        .setTitle(R.string.message_detail)
                        .setMessage(String.format("%s : %s", getString(R.string.time), FormatUtils.formatDate("yyyy-MM-dd HH:mm", data.getCreateTime())))
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            // Removes the item at the holder's current adapter position and hands
                            // the removed entity to ChatManager to delete.
                            MsgRecordEntity entity = adapter.removeData(getAdapterPosition());
                            ChatManager.getInstance().deleteMessage(entity);
                        })
                        .show();
                return true;
            });
        }

        @Override
        public void bindData(MsgRecordEntity data, int position) {
            contentView.setText(data.getContent());
        }
    }
}
