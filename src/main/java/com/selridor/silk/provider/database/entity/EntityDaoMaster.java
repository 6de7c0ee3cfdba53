/*
 * Defines the greenDAO schema, at version 10, for three tables: messages, message records and
 * users. The static helpers create or drop every table in one pass. The open helpers use them on
 * first creation, and DropAllOpenHelper uses them again on any version change. The constructor
 * registers one DAO class per table. That builds the config map which each EntitySession copies,
 * so a table is only usable through a session if its DAO is registered here.
 */
package com.selridor.silk.provider.database.entity;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
 */
public class EntityDaoMaster extends AbstractDaoMaster {
    /**
     * The open helper compares this value with the version stored in the database file. Raising it
     * makes DropAllOpenHelper.onUpgrade run, which deletes every stored row.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MessageEntityDao.createTable(db, ifNotExists);
        MsgRecordEntityDao.createTable(db, ifNotExists);
        UserEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MessageEntityDao.dropTable(db, ifExists);
        MsgRecordEntityDao.dropTable(db, ifExists);
        UserEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
        public CreateOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a database with no tables yet. A plain
            // CREATE TABLE would fail if a table already existed.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DropAllOpenHelper extends CreateOpenHelper {
        public DropAllOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true so an absent table does not abort the upgrade. onCreate then rebuilds
            // the tables empty, so no data survives a version change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public EntityDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // EntitySession reads these configs by DAO class. A DAO left out here gives a null config
        // there, and the session constructor fails.
        registerDaoClass(MessageEntityDao.class);
        registerDaoClass(MsgRecordEntityDao.class);
        registerDaoClass(UserEntityDao.class);
    }

    public EntitySession newSession() {
        // With the Session scope, each session caches loaded entities by key. Loading the same key
        // twice in one session returns the same object.
        return new EntitySession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public EntitySession newSession(IdentityScopeType type) {
        return new EntitySession(db, type, daoConfigMap);
    }

}
