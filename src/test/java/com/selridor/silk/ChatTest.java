/*
 * Robolectric tests of the chat flow, covering the conversation list, opening a chat, sending,
 * receiving through refresh and polling, a blacklist refusal, paging older messages, deleting, and
 * polling after a remembered login. Helpers from SilkTest log in, create peers, post requests as a
 * peer with call, and wait with waitFor for anything that arrives asynchronously. Each test signs
 * in before messages are sent, so ChatManager files the records under that user's talk ids.
 */
package com.selridor.silk;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selridor.silk.activity.ChatActivity;
import com.selridor.silk.activity.MainActivity;
import com.selridor.silk.activity.UserDetailActivity;
import com.selridor.silk.d.ChatManager;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.list.HeaderFooterAdapter;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.database.entity.MsgRecordEntity;
import com.selridor.silk.provider.http.ApiManager;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends SilkTest {

    private static void send(Peer from, long to, String content) throws Exception {
        // The JSON body is built by string concatenation, so content must not contain quote or
        // backslash characters.
        call(from, "POST", "msg/create", "{\"type\":2,\"content\":\"" + content + "\",\"to_id\":" + to + ",\"from_id\":" + from.id + "}");
    }

    private static long me() {
        return UserManager.getInstance().getUserId();
    }

    private static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so waiting
        // first keeps itemView from being read on null.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsConversationsNewestFirstWithBadges() throws Exception {
        login("13800138000");
        Peer first = peer("13900000001", "甲");
        Peer second = peer("13900000002", "乙");
        // The second peer's message is posted last, so its conversation is expected at position 0
        // of the newest-first list.
        send(first, me(), "你好");
        send(second, me(), "在吗");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_chat);
        RecyclerView list = activity.findViewById(R.id.container).findViewById(R.id.recycler_view);
        // Two peers give two rows once the fetch and the local broadcast have been handled.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View newest = row(list, 0);
        // The partner's name appears only after their profile is loaded, which can lag behind the
        // row itself.
        waitFor(() -> text(newest, R.id.name).equals("乙"));
        assertEquals("在吗", text(newest, R.id.msg));
        assertFalse(text(newest, R.id.time).isEmpty());
        assertEquals("甲", text(row(list, 1), R.id.name));
        // showBadge is read by reflection; an unread incoming message leaves it true.
        assertEquals(true, field(newest.findViewById(R.id.thumbnail), "showBadge"));

        // Clicking opens the chat with the partner's id, clears the badge and marks the
        // conversation read. closeConversation then resets openTalkId, so later messages are
        // stored unread again.
        newest.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(second.id, chat.getLongExtra("key_target_id", 0));
        assertEquals(false, field(newest.findViewById(R.id.thumbnail), "showBadge"));
        assertTrue(LocalDatabase.getInstance().getMessage(ChatManager.getSessionId(second.id)).getHasRead());
        ChatManager.getInstance().closeConversation();

        // A long click followed by the positive dialog button deletes the older conversation,
        // leaving no record under its talk id.
        row(list, 1).performLongClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(LocalDatabase.getInstance().getMsgRecordsBefore(ChatManager.getSessionId(first.id), -1).isEmpty());
        // A fresh MainActivity reads the database again, which shows the deletion was stored and
        // not only removed from the view.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) restarted.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_chat);
        RecyclerView again = restarted.findViewById(R.id.container).findViewById(R.id.recycler_view);
        assertEquals(1, again.getAdapter().getItemCount());

        // After logout the old list shows its empty-state text. Logging back in refills it with
        // the one remaining conversation.
        UserManager.getInstance().logout();
        waitFor(() -> texts(list).contains("这里什么也没有"));
        login("13800138000");
        waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, 0) != null);
    }

    @Test
    public void chatWithOneselfOnlyShowsAToast() {
        login("13800138000");
        // Starting a chat with one's own id only shows a toast; no activity is launched.
        ChatActivity.start(RuntimeEnvironment.getApplication(), me());
        assertEquals("不能和自己聊天", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * start is called with the application as context, so the launched intent is taken from the
     * application's shadow and used to build the activity.
     */
    private ChatActivity openChat(long partner) {
        ChatActivity.start(RuntimeEnvironment.getApplication(), partner);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void sendsAndReceivesWhileOpen() throws Exception {
        login("13800138000");
        Peer peer = peer("13900000001", "甲");
        send(peer, me(), "第一条");
        // refresh is called directly so the test does not wait for the five-second poll.
        ChatManager.getInstance().refresh();
        waitFor(() -> !ChatManager.getInstance().getConversations().isEmpty());

        ChatActivity activity = openChat(peer.id);
        waitFor(() -> "甲".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list(activity).getAdapter();
        assertEquals(1, adapter.getDataCount());
        View sendButton = activity.findViewById(R.id.send_button);
        EditText input = activity.findViewById(R.id.input_edit);
        // The send button follows the input: disabled while the input is empty and enabled once
        // text is typed.
        assertFalse(sendButton.isEnabled());
        input.setText("你好呀");
        assertTrue(sendButton.isEnabled());
        sendButton.performClick();
        // The sent message joins the list without a refresh and the input is cleared. The sent
        // message at position 0 and the received one at position 1 get different view types.
        waitFor(() -> adapter.getDataCount() == 2);
        assertEquals("", input.getText().toString());
        assertEquals(1, adapter.getDataViewType(0));
        assertEquals(-1, adapter.getDataViewType(1));
        // The peer's own record listing confirms the server stored the message.
        assertTrue(call(peer, "GET", "msg/record", null).toString().contains("你好呀"));

        // With the chat open, a fetched message lands at position 0 and the conversation row stays
        // read.
        send(peer, me(), "第三条");
        ChatManager.getInstance().refresh();
        waitFor(() -> adapter.getDataCount() == 3);
        assertEquals("第三条", ((MsgRecordEntity) adapter.getData(0)).getContent());
        assertTrue(LocalDatabase.getInstance().getMessage(ChatManager.getSessionId(peer.id)).getHasRead());

        // Once the peer has blacklisted the user, a send shows the server's refusal as a toast and
        // adds nothing to the list.
        call(peer, "POST", "user/black", "{\"user_id\":" + me() + ",\"type\":1}");
        input.setText("还在吗");
        sendButton.performClick();
        waitFor(() -> "对方已将您加入黑名单".equals(lastToast()));
        assertEquals(3, adapter.getDataCount());

        // The detail menu item opens UserDetailActivity.
        shadowOf(activity).clickMenuItem(R.id.action_detail);
        assertEquals(UserDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPartnerTitleAndOlderMessagesAndDelete() throws Exception {
        login("13800138000");
        // A partner with no stored profile gets a placeholder title.
        assertEquals("--", String.valueOf(openChat(424242).getSupportActionBar().getTitle()));

        Peer peer = peer("13900000001", "甲");
        // All 45 messages arrive in one fetch.
        for (int i = 0; i < 45; i++) {
            send(peer, me(), "消息" + i);
        }
        ChatManager.getInstance().refresh();
        // The wait ends once a page of 30 records comes back. The chat then shows the newest 30,
        // with message 44 at position 0.
        waitFor(() -> LocalDatabase.getInstance().getMsgRecordsBefore(ChatManager.getSessionId(peer.id), -1).size() == 30);
        ChatActivity activity = openChat(peer.id);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list(activity).getAdapter();
        assertEquals(30, adapter.getDataCount());
        assertEquals("消息44", ((MsgRecordEntity) adapter.getData(0)).getContent());
        row(list(activity), 0);
        // Scrolling far upward reaches the top, which loads the remaining 15, so the oldest
        // message ends up at position 44.
        list(activity).scrollBy(0, -100000);
        waitFor(() -> adapter.getDataCount() == 45);
        assertEquals("消息0", ((MsgRecordEntity) adapter.getData(44)).getContent());

        list(activity).scrollToPosition(0);
        // Long-pressing the newest message shows a dialog whose text begins with its time.
        // Confirming deletes it, so the list drops to 44 and both the records and the conversation
        // row now end with message 43.
        row(list(activity), 0).findViewById(R.id.content_layout).performLongClick();
        idle();
        assertTrue(dialogMessage().startsWith("时间 : "));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(44, adapter.getDataCount());
        assertEquals("消息43", LocalDatabase.getInstance().getMsgRecordsBefore(ChatManager.getSessionId(peer.id), -1).get(0).getContent());
        assertEquals("消息43", LocalDatabase.getInstance().getMessage(ChatManager.getSessionId(peer.id)).getContent());
    }

    @Test
    public void rememberedLoginPollsAndDeletingTheLastMessageClearsTheRow() throws Exception {
        Peer self = peer("13800138000", "我");
        Peer partner = peer("13900000001", "甲");
        // a start with a remembered login: the cache holds the session, App.initHttp hands it on
        // and nothing has connected yet
        Object cache = field(UserManager.getInstance(), "cache");
        setField(cache, "id", self.id);
        setField(cache, "session", self.session);
        ApiManager.getInstance().setSession(self.id, self.session);
        // Any poller left over from earlier tests is disposed, so the message sent below reaches
        // the open chat only if the app's start begins polling again.
        Disposable polling = field(ChatManager.getInstance(), "connection");
        if (polling != null) {
            polling.dispose();
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ChatActivity activity = openChat(partner.id);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list(activity).getAdapter();
        // No refresh is called here; the message has to arrive through polling within waitFor's
        // time.
        send(partner, self.id, "在吗");
        waitFor(() -> adapter.getDataCount() == 1);

        // Deleting the only message keeps the conversation row but clears its content, since
        // deleteMessage finds no later record to show.
        row(list(activity), 0).findViewById(R.id.content_layout).performLongClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", LocalDatabase.getInstance().getMessage(ChatManager.getSessionId(partner.id)).getContent());
        assertEquals(1, ChatManager.getInstance().getConversations().size());
    }
}
