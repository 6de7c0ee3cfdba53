/*
 * Maps UserEntity objects to the USER_ENTITY table of ten columns and back. createTable and
 * dropTable provide the DDL that EntityDaoMaster runs. bindValues copies entity fields into
 * statement parameters, and readEntity copies cursor columns back. The key is AUTO_ID in the _id
 * column, and the row id assigned on insert is written back into it. The DDL order, the Properties
 * ordinals, the bind positions and the cursor offsets all follow the same 0 to 9 sequence and must
 * change together.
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
 * DAO for table "USER_ENTITY".
 */
public class UserEntityDao extends AbstractDao<UserEntity, Long> {

    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal passed first is the cursor column index relative to offset. true marks the
         * "_id" primary key.
         */
        public final static Property autoIdProperty = new Property(0, Long.class, "AUTO_ID", true, "_id");
        public final static Property idProperty = new Property(1, long.class, "id", false, "ID");
        public final static Property nameProperty = new Property(2, String.class, "name", false, "NAME");
        public final static Property sexProperty = new Property(3, int.class, "sex", false, "SEX");
        public final static Property avatarProperty = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property signProperty = new Property(5, String.class, "sign", false, "SIGN");
        public final static Property createTimeProperty = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property updateTimeProperty = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property statusProperty = new Property(8, int.class, "status", false, "STATUS");
        public final static Property deviceProperty = new Property(9, int.class, "device", false, "DEVICE");
    }


    public UserEntityDao(DaoConfig config, EntitySession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix is empty when ifNotExists is false. CREATE TABLE then fails if the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is NOT NULL UNIQUE, so a second user with the same id cannot be inserted. NAME,
        // AVATAR and SIGN are the only nullable data columns.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: AUTO_ID
                "\"ID\" INTEGER NOT NULL UNIQUE ," + // 1: id
                "\"NAME\" TEXT," + // 2: name
                "\"SEX\" INTEGER NOT NULL ," + // 3: sex
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"SIGN\" TEXT," + // 5: sign
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"STATUS\" INTEGER NOT NULL ," + // 8: status
                "\"DEVICE\" INTEGER NOT NULL );"); // 9: device
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the drop from failing when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserEntity entity) {
        // Resets values from any earlier use of the statement, so that skipped null strings are
        // written as NULL.
        stmt.clearBindings();

        Long AUTO_ID = entity.getAUTO_ID();
        if (AUTO_ID != null) {
            // A null AUTO_ID leaves parameter 1 NULL, so the AUTOINCREMENT key assigns a new row
            // id.
            stmt.bindLong(1, AUTO_ID);
        }
        stmt.bindLong(2, entity.getId());

        // Bind position is the ordinal plus one: name has ordinal 2 and binds at 3. A null name
        // leaves the parameter NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getSex());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getStatus());
        // device has ordinal 9, so it binds at the last position, 10.
        stmt.bindLong(10, entity.getDevice());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserEntity entity) {
        // Duplicates the SQLiteStatement overload. Any column change must be made in both.
        stmt.clearBindings();

        Long AUTO_ID = entity.getAUTO_ID();
        if (AUTO_ID != null) {
            stmt.bindLong(1, AUTO_ID);
        }
        stmt.bindLong(2, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getSex());

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getDevice());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the possibly NULL _id at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        UserEntity entity = new UserEntity();
        // Fills a new instance through the overload below, so the mapping is defined once.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // Columns are read from offset onward. With offset 2, for example, name comes from column
        // 4.
        entity.setAUTO_ID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        // Only the three text columns check for NULL. The others are declared NOT NULL.
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSign(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        // The last column is at offset + 9.
        entity.setDevice(cursor.getInt(offset + 9));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(UserEntity entity, long rowId) {
        // Stores the new row id in the entity, so later updates and deletes address this row.
        entity.setAUTO_ID(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(UserEntity entity) {
        // A null entity returns a null key instead of throwing.
        if (entity != null) {
            return entity.getAUTO_ID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserEntity entity) {
        // Has no null check, so a null entity causes NullPointerException.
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
