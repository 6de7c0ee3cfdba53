/*
 * A singleton that polls the server for message records, stores them locally and keeps one
 * conversation row per talk id. connect starts a five-second interval on the io scheduler that
 * calls refresh until the user is no longer logged in. refresh calls connect in turn, so either
 * entry point starts polling. Fetched and sent records both pass through toRecord to get their
 * owner and talk id, are inserted, and are then mirrored into the conversation row by
 * updateConversation. openTalkId, set by openConversation and cleared by closeConversation,
 * decides whether incoming records are stored as read.
 */
package com.selridor.silk.d;

import com.selridor.silk.App;
import com.selridor.silk.provider.Data;
import com.selridor.silk.provider.EntityConverter;
import com.selridor.silk.provider.database.LocalDatabase;
import com.selridor.silk.provider.database.entity.MessageEntity;
import com.selridor.silk.provider.database.entity.MsgRecordEntity;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.provider.http.ErrorCodeException;
import com.selridor.silk.provider.http.model.MsgRecordReq;
import com.selridor.silk.provider.http.model.MsgRecordResp;
import com.selridor.silk.util.LoginGuard;
import com.selridor.silk.util.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The signed-in user's conversations. Messages fetched from the server are stored as records
 * under a talk id ("ownerId_partnerId"), each conversation keeps one row with its last message,
 * and every change is broadcast as "action_conversation_update".
 */
public final class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();
    /**
     * Used as both the initial delay and the period, so the first poll comes five seconds after
     * connect.
     */
    private static final long POLL_SECONDS = 5;

    private Disposable connection;
    /**
     * volatile because it is set from the screen and read wherever fetched records get stored,
     * which can be a different thread.
     */
    private volatile String openTalkId;

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    public static String getSessionId(long userId) {
        // Uses the same "ownerId_partnerId" format that toRecord writes, so it finds the row for
        // the given partner: owner 7 and partner 9 give "7_9".
        return UserManager.getInstance().getUserId() + "_" + userId;
    }

    public static long getUserIdFromTalkId(String talkId) {
        // Takes everything after the first underscore, so "7_9" gives 9. Without an underscore,
        // indexOf returns -1 and the whole string is parsed.
        return Long.parseLong(talkId.substring(talkId.indexOf('_') + 1));
    }

    /**
     * Fetches new messages every few seconds until the user signs out.
     */
    public synchronized void connect() {
        // While a subscription is live, repeated calls from refresh start no second poller. A
        // disposed one, as after takeWhile ends on logout, is replaced.
        if (connection != null && !connection.isDisposed()) return;
        // takeWhile completes the stream on the first tick after logout, so after the next login
        // polling resumes only once connect or refresh is called again.
        connection = Observable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .takeWhile(tick -> UserManager.getInstance().isLoggedIn())
                .subscribe(tick -> refresh());
    }

    /**
     * Fetches new messages now, and starts the polling when it is not running, as after a start
     * with a remembered login.
     */
    public void refresh() {
        if (!UserManager.getInstance().isLoggedIn()) return;
        connect();
        // The owner is read before the request, so records are filed under the user who was signed
        // in when it was sent, even if the login changes before the answer.
        final long ownerId = UserManager.getInstance().getUserId();
        ApiManager.getInstance().getApiService().getMsgRecords()
                .subscribe(data -> storeRecords(data, ownerId),
                        e -> Logger.logError("fail to fetch messages, error = %s", e));
    }

    public void syncConversations() {
        refresh();
    }

    private void storeRecords(Data<List<MsgRecordResp>> data, long ownerId) {
        // A failed response or an empty list changes nothing and sends no broadcast.
        if (!data.isSuccess() || LoginGuard.isListEmpty(data.data)) return;
        List<MsgRecordEntity> records = new ArrayList<>();
        for (MsgRecordResp resp : data.data) {
            records.add(toRecord(resp, ownerId));
        }
        LocalDatabase.getInstance().insertMsgRecords(records);
        // Each record overwrites its conversation's row in turn, so with records in server order
        // the row ends up holding the last record for that talk id.
        for (MsgRecordEntity record : records) {
            updateConversation(record, ownerId);
            // the conversation list shows the partner's profile, so fetch it when not stored
            if (LocalDatabase.getInstance().getUserEntity(record.getFromId()) == null) {
                // blockingGet waits for the profile on the current thread, so every missing
                // profile is fetched before the broadcast below.
                UserManager.getInstance().getUserProfile(record.getFromId()).blockingGet();
            }
        }
        App.sendLocalAction("action_conversation_update");
    }

    private MsgRecordEntity toRecord(MsgRecordResp resp, long ownerId) {
        MsgRecordEntity record = EntityConverter.toMsgRecordEntity(resp);
        // The partner is whichever side is not the owner. For owner 7, a record from 7 to 9 and
        // one from 9 to 7 both go under "7_9".
        long partnerId = record.getFromId() == ownerId ? record.getToId() : record.getFromId();
        record.setTalkId(ownerId + "_" + partnerId);
        record.setOwnerId(ownerId);
        return record;
    }

    /**
     * The conversation row takes the record as its last message; it is unread unless the record
     * is the user's own or its conversation is open.
     */
    private void updateConversation(MsgRecordEntity record, long ownerId) {
        MessageEntity message = new MessageEntity();
        message.setId(record.getId());
        message.setFromId(record.getFromId());
        message.setToId(record.getToId());
        message.setContent(record.getContent());
        message.setType(record.getType());
        message.setCreateTime(record.getCreateTime());
        message.setTalkId(record.getTalkId());
        message.setOwnerId(ownerId);
        // equals is called on the record's talk id, so a null openTalkId simply yields false.
        message.setHasRead(record.getFromId() == ownerId || record.getTalkId().equals(openTalkId));
        LocalDatabase.getInstance().insertMessage(message);
    }

    /**
     * Posts the message, then stores the server's echoed record and updates the conversation
     * inside map, so nothing is stored locally before the server accepts it. The Single emits that
     * record on the main thread.
     */
    public Single<MsgRecordEntity> sendMessage(long targetId, String content) {
        final long ownerId = UserManager.getInstance().getUserId();
        return ApiManager.getInstance().getApiService()
                .createMsgRecord(new MsgRecordReq(ownerId, targetId, content))
                .map(data -> {
                    if (!data.isSuccess()) {
                        // A non-success answer fails the Single with the server's code, and the
                        // steps below are skipped.
                        throw new ErrorCodeException(data);
                    }
                    MsgRecordEntity record = toRecord(data.data, ownerId);
                    LocalDatabase.getInstance().insertMsgRecord(record);
                    updateConversation(record, ownerId);
                    App.sendLocalAction("action_conversation_update");
                    return record;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The signed-in user's conversations, newest first.
     */
    public List<MessageEntity> getConversations() {
        return LocalDatabase.getInstance().getMessages(UserManager.getInstance().getUserId());
    }

    public void openConversation(String talkId) {
        openTalkId = talkId;
        // openTalkId is set before marking read, so records stored after this call also arrive
        // read.
        LocalDatabase.getInstance().markMessageRead(talkId);
    }

    public void closeConversation() {
        openTalkId = null;
    }

    public void deleteConversation(String talkId) {
        LocalDatabase.getInstance().deleteMessages(talkId);
    }

    /**
     * The conversation row then takes the latest record left, or keeps no content when none is.
     */
    public void deleteMessage(MsgRecordEntity record) {
        LocalDatabase.getInstance().deleteMsgRecord(record);
        // Looked up after the delete, so the removed record can no longer be chosen as the latest.
        MsgRecordEntity latest = LocalDatabase.getInstance().getLatestMsgRecord(record.getTalkId());
        if (latest != null) {
            updateConversation(latest, record.getOwnerId());
        } else {
            LocalDatabase.getInstance().clearMessageContent(record.getTalkId());
        }
        App.sendLocalAction("action_conversation_update");
    }
}
