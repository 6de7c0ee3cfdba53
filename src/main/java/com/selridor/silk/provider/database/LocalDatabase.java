/*
 * Gives singleton access to a greenDAO database of users, conversations and message records,
 * opened on first use and then shared through one session. Each method builds a DAO call or query
 * on that session; inserts replace rows with the same key, except insertMsgRecord, which uses
 * plain insert. Conversations and records are tied by a talk id string: deleteMessages removes
 * both for one talk, and the record queries page through a talk by creation time, 30 at a time.
 */
package com.selridor.silk.provider.database;

import com.selridor.silk.App;
import com.selridor.silk.provider.database.entity.EntityDaoMaster;
import com.selridor.silk.provider.database.entity.EntitySession;
import com.selridor.silk.provider.database.entity.MessageEntity;
import com.selridor.silk.provider.database.entity.MessageEntityDao;
import com.selridor.silk.provider.database.entity.MsgRecordEntity;
import com.selridor.silk.provider.database.entity.MsgRecordEntityDao;
import com.selridor.silk.provider.database.entity.UserEntity;
import com.selridor.silk.provider.database.entity.UserEntityDao;
import com.selridor.silk.util.LoginGuard;

import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class LocalDatabase {
    private static final String DB_NAME = "silk_app_db";
    private static final LocalDatabase INSTANCE = new LocalDatabase();
    private EntitySession session;

    private LocalDatabase() {
    }

    public synchronized static LocalDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The first call builds the open helper and session through createSession; later calls share
     * them.
     */
    private synchronized EntitySession getSession() {
        if (session == null) {
            session = createSession();
        }
        return session;
    }

    private EntitySession createSession() {
        // The writable database is opened here, so the first getSession call pays the cost of
        // opening it.
        final EntityDaoMaster.DropAllOpenHelper helper = new EntityDaoMaster.DropAllOpenHelper(App.getInstance(), DB_NAME);
        final EntityDaoMaster master = new EntityDaoMaster(helper.getWritableDb());
        return master.newSession();
    }

    public void insertMsgRecords(List<MsgRecordEntity> entities) {
        // Null or empty input returns before any DAO call, so no empty transaction is run.
        if (entities == null || entities.isEmpty()) return;
        getSession().getMsgRecordEntityDao().insertOrReplaceInTx(entities);
    }

    public boolean insertMessage(MessageEntity message) {
        // insertOrReplace returns the new row id, so a positive value means a row was written.
        return getSession().getMessageEntityDao().insertOrReplace(message) > 0;
    }

    public boolean insertUser(UserEntity user) {
        return getSession().getUserEntityDao().insertOrReplace(user) > 0;
    }

    public MsgRecordEntity getLatestMsgRecord(String talkId) {
        QueryBuilder<MsgRecordEntity> query = getSession().getMsgRecordEntityDao().queryBuilder();
        query.where(MsgRecordEntityDao.Properties.talkIdProperty.eq(talkId));
        query.orderDesc(MsgRecordEntityDao.Properties.createTimeProperty);
        query.limit(1);
        final List<MsgRecordEntity> results = query.list();
        // Null when the talk has no records yet.
        return LoginGuard.isListEmpty(results) ? null : results.get(0);
    }

    public List<MessageEntity> getMessages(long ownerId) {
        QueryBuilder<MessageEntity> query = getSession().getMessageEntityDao().queryBuilder();
        query.where(MessageEntityDao.Properties.ownerIdProperty.eq(ownerId));
        // All conversations of the owner come back, newest first, with no limit.
        query.orderDesc(MessageEntityDao.Properties.createTimeProperty);
        return query.list();
    }

    /**
     * @param talkIdStr  to owner str
     * @param createTime only records created before this time, all when not positive
     * @return at most 30 records, newest first
     */
    public List<MsgRecordEntity> getMsgRecordsBefore(String talkIdStr, long createTime) {
        QueryBuilder<MsgRecordEntity> query = getSession().getMsgRecordEntityDao().queryBuilder();
        // The builder applies limit, conditions and order together when list runs, so their call
        // order here does not change the query.
        query.limit(30);
        query.where(MsgRecordEntityDao.Properties.talkIdProperty.eq(talkIdStr));
        query.orderDesc(MsgRecordEntityDao.Properties.createTimeProperty);
        // E.g. createTime 1000 returns up to 30 records older than 1000; passing the oldest time
        // of that page fetches the next one.
        if (createTime > 0) {
            query.where(MsgRecordEntityDao.Properties.createTimeProperty.lt(createTime));
        }
        return query.list();
    }

    public List<MsgRecordEntity> getRecentMsgRecords(String talkId, long startTime) {
        QueryBuilder<MsgRecordEntity> query = getSession().getMsgRecordEntityDao().queryBuilder();
        query.limit(30);
        query.where(MsgRecordEntityDao.Properties.talkIdProperty.eq(talkId));
        // Ascending order with the lower bound picks the 30 records right after startTime;
        // reversing then lists them newest first. E.g. with 50 newer records, the 30 earliest are
        // kept and returned from the 30th back to the 1st.
        query.orderAsc(MsgRecordEntityDao.Properties.createTimeProperty);
        query.where(MsgRecordEntityDao.Properties.createTimeProperty.gt(startTime));
        final List<MsgRecordEntity> result = query.list();
        Collections.reverse(result);
        return result;
    }

    /**
     * delete the conversation and its message records
     *
     * @param talkIdStr talk id str
     */
    public void deleteMessages(String talkIdStr) {
        // Deletes by SQL without detaching loaded entities, so objects already held in greenDAO's
        // identity scope stay there.
        getSession().getMessageEntityDao().queryBuilder().where(MessageEntityDao.Properties.talkIdProperty.eq(talkIdStr)).buildDelete().executeDeleteWithoutDetachingEntities();
        getSession().getMsgRecordEntityDao().queryBuilder().where(MsgRecordEntityDao.Properties.talkIdProperty.eq(talkIdStr)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void insertUsers(Iterable<UserEntity> users) {
        // Null is ignored; an empty iterable still reaches the DAO.
        if (users == null) return;

        getSession().getUserEntityDao().insertOrReplaceInTx(users);
    }

    public void insertMsgRecord(MsgRecordEntity msg) {
        // Plain insert, unlike insertMsgRecords, so an existing key is not replaced.
        getSession().getMsgRecordEntityDao().insert(msg);
    }

    public void deleteMsgRecord(MsgRecordEntity msg) {
        getSession().getMsgRecordEntityDao().delete(msg);
    }

    public UserEntity getUserEntity(long userId) {
        QueryBuilder<UserEntity> query = getSession().getUserEntityDao().queryBuilder();
        query.where(UserEntityDao.Properties.idProperty.eq(userId));
        // unique gives null when no row matches; getCachedUser and getUserProfile treat that as a
        // missing user.
        return query.unique();
    }

    public void markMessageRead(String talkId) {
        final MessageEntity entity = getMessage(talkId);
        // Skips the write when the conversation is missing or already read.
        if (entity != null && !entity.getHasRead()) {
            entity.setHasRead(true);
            getSession().getMessageEntityDao().update(entity);
        }
    }

    public void clearMessageContent(String talkId) {
        final MessageEntity entity = getMessage(talkId);
        if (entity != null) {
            // Empties the content but keeps the conversation row.
            entity.setContent("");
            getSession().getMessageEntityDao().update(entity);
        }
    }

    public MessageEntity getMessage(String talkId) {
        QueryBuilder<MessageEntity> query = getSession().getMessageEntityDao().queryBuilder();
        query.where(MessageEntityDao.Properties.talkIdProperty.eq(talkId));
        return query.unique();
    }
}
