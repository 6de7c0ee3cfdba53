/*
 * Maps MessageEntity objects to the MESSAGE_ENTITY table and back. createTable and dropTable
 * supply the DDL that EntityDaoMaster runs. bindValues writes an entity into an insert or update
 * statement, and readEntity fills one from a cursor row. The row's _id column is the key, taken
 * from AUTO_ID and filled in after an insert. Four places share one column order, numbered 0 to 9:
 * the DDL, the Properties ordinals, the 1-based bind positions and the cursor offsets. Reordering
 * one of them without the others silently shifts values into the wrong fields.
 */
package com.selridor.silk.provider.database.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_ENTITY".
 */
public class MessageEntityDao extends AbstractDao<MessageEntity, Long> {

    public static final String TABLENAME = "MESSAGE_ENTITY";

    /**
     * Properties of entity MessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity reads at offset + ordinal. true
         * marks the primary key, which is stored in the "_id" column.
         */
        public final static Property autoIdProperty = new Property(0, Long.class, "AUTO_ID", true, "_id");
        public final static Property idProperty = new Property(1, long.class, "id", false, "ID");
        public final static Property fromIdProperty = new Property(2, long.class, "fromId", false, "FROM_ID");
        public final static Property toIdProperty = new Property(3, long.class, "toId", false, "TO_ID");
        public final static Property contentProperty = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property typeProperty = new Property(5, int.class, "type", false, "TYPE");
        public final static Property createTimeProperty = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property talkIdProperty = new Property(7, String.class, "talkId", false, "TALK_ID");
        public final static Property ownerIdProperty = new Property(8, long.class, "ownerId", false, "OWNER_ID");
        public final static Property hasReadProperty = new Property(9, boolean.class, "hasRead", false, "HAS_READ");
    }


    public MessageEntityDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TALK_ID is UNIQUE but nullable, and SQLite permits many NULLs under UNIQUE. Uniqueness
        // therefore binds only rows that have a talkId. Every primitive field maps to a NOT NULL
        // column.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AUTO_ID
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"FROM_ID\" INTEGER NOT NULL ," + // 2: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 3: toId
                "\"CONTENT\" TEXT," + // 4: content
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"TALK_ID\" TEXT UNIQUE ," + // 7: talkId
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 8: ownerId
                "\"HAS_READ\" INTEGER NOT NULL );"); // 9: hasRead
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets the drop run on a database where the table was never made.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageEntity entity) {
        // The statement can be reused across entities. Without this call, a null content would
        // keep the string bound for the previous entity instead of writing NULL.
        stmt.clearBindings();

        Long AUTO_ID = entity.getAUTO_ID();
        if (AUTO_ID != null) {
            // When AUTO_ID is null, parameter 1 stays NULL. The AUTOINCREMENT primary key then
            // receives a fresh row id.
            stmt.bindLong(1, AUTO_ID);
        }
        // Each bind position is the Property ordinal plus one, because SQL parameters start at 1.
        // For example, fromId has ordinal 2 and binds at 3.
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getCreateTime());

        String talkId = entity.getTalkId();
        if (talkId != null) {
            stmt.bindString(8, talkId);
        }
        stmt.bindLong(9, entity.getOwnerId());
        // The boolean is written as 1 or 0 into the INTEGER column.
        stmt.bindLong(10, entity.getHasRead() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageEntity entity) {
        // Mirrors the SQLiteStatement overload parameter for parameter. A column change must be
        // made in both.
        stmt.clearBindings();

        Long AUTO_ID = entity.getAUTO_ID();
        if (AUTO_ID != null) {
            stmt.bindLong(1, AUTO_ID);
        }
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getCreateTime());

        String talkId = entity.getTalkId();
        if (talkId != null) {
            stmt.bindString(8, talkId);
        }
        stmt.bindLong(9, entity.getOwnerId());
        stmt.bindLong(10, entity.getHasRead() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, which sits at offset + 0 and may be NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MessageEntity readEntity(Cursor cursor, int offset) {
        MessageEntity entity = new MessageEntity();
        // Fills a fresh instance through the overload below, so the column mapping lives in one
        // place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MessageEntity entity, int offset) {
        // offset is where this entity's columns begin in the cursor. With offset 3, for example,
        // id is read from column 4 and hasRead from column 12.
        entity.setAUTO_ID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setFromId(cursor.getLong(offset + 2));
        entity.setToId(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setTalkId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerId(cursor.getLong(offset + 8));
        // Any nonzero stored value reads back as true.
        entity.setHasRead(cursor.getShort(offset + 9) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MessageEntity entity, long rowId) {
        // Stores the assigned row id into the entity. After that, hasKey is true and a later
        // update or delete targets this row.
        entity.setAUTO_ID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MessageEntity entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getAUTO_ID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageEntity entity) {
        // There is no null check, so a null entity throws NullPointerException here.
        return entity.getAUTO_ID() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh rows of this table through the
        // entity's key.
        return true;
    }

}
