/*
 * Maps MsgRecordEntity objects to the MSG_RECORD_ENTITY table and back. createTable builds the
 * table plus an ascending index on TALK_ID, and dropTable removes it. bindValues writes an
 * entity's nine values into a statement, and readEntity reads them from a cursor starting at a
 * given offset. The key is AUTO_ID, stored in the _id column and written back after insert. Four
 * things must share one column order, numbered 0 to 8: the DDL, the Properties ordinals, the bind
 * positions and the cursor offsets.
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
 * DAO for table "MSG_RECORD_ENTITY".
 */
public class MsgRecordEntityDao extends AbstractDao<MsgRecordEntity, Long> {

    public static final String TABLENAME = "MSG_RECORD_ENTITY";

    /**
     * Properties of entity MsgRecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset. true marks the "_id"
         * primary key.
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
    }


    public MsgRecordEntityDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix applies to both the table and the TALK_ID index. With false, running
        // createTable a second time fails at the table statement.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL UNIQUE here, so inserting a second record with an existing id raises a
        // constraint failure. TALK_ID has no UNIQUE constraint in this table.
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_RECORD_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AUTO_ID
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 1: id
                "\"FROM_ID\" INTEGER NOT NULL ," + // 2: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 3: toId
                "\"CONTENT\" TEXT," + // 4: content
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"TALK_ID\" TEXT," + // 7: talkId
                "\"OWNER_ID\" INTEGER NOT NULL );"); // 8: ownerId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_MSG_RECORD_ENTITY_TALK_ID ON \"MSG_RECORD_ENTITY\"" +
                " (\"TALK_ID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes the TALK_ID index created with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_RECORD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgRecordEntity entity) {
        // Clears values left from an earlier use of the statement, so that skipped null fields
        // become NULL.
        stmt.clearBindings();

        Long AUTO_ID = entity.getAUTO_ID();
        if (AUTO_ID != null) {
            // A null AUTO_ID leaves parameter 1 NULL, and the AUTOINCREMENT key supplies a new row
            // id.
            stmt.bindLong(1, AUTO_ID);
        }
        // Bind position is the ordinal plus one. For example, id has ordinal 1 and binds at 2.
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
        // Parameter 9 is the last one. This table has no read-flag column, unlike MESSAGE_ENTITY.
        stmt.bindLong(9, entity.getOwnerId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgRecordEntity entity) {
        // Same bindings as the SQLiteStatement overload. Both must change together.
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at offset + 0, and it may be NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MsgRecordEntity readEntity(Cursor cursor, int offset) {
        MsgRecordEntity entity = new MsgRecordEntity();
        // Delegates to the overload below, so the column mapping lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MsgRecordEntity entity, int offset) {
        // Columns are read from offset onward. With offset 0 the nine fields come from columns 0
        // to 8.
        entity.setAUTO_ID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setFromId(cursor.getLong(offset + 2));
        entity.setToId(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        // Only content and talkId check for NULL. The NOT NULL columns are read directly.
        entity.setTalkId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwnerId(cursor.getLong(offset + 8));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(MsgRecordEntity entity, long rowId) {
        // Writes the assigned row id into the entity, so hasKey is true afterwards.
        entity.setAUTO_ID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(MsgRecordEntity entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getAUTO_ID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MsgRecordEntity entity) {
        // Throws NullPointerException on a null entity, since there is no check.
        return entity.getAUTO_ID() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh rows of this table by key.
        return true;
    }

}
