/*
 * Entry point of the greenDAO database: it registers the three DAO classes, creates or drops their
 * tables together, and hands out DaoSessions. OpenHelper opens the file at SCHEMA_VERSION. On a
 * version change it drops every table and recreates it, so stored rows do not survive an upgrade.
 */
package com.belvatia.activity.data.model.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 数据库入口：建表、删表与会话。
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this makes OpenHelper.onUpgrade run on the next open, which wipes all three tables.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        CharacterWordDao.createTable(db, ifNotExists);
        DictionaryWordDao.createTable(db, ifNotExists);
        DictionaryIndexDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CharacterWordDao.dropTable(db, ifExists);
        DictionaryWordDao.dropTable(db, ifExists);
        DictionaryIndexDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a plain SQLiteDatabase in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which DaoSession clones per
        // session.
        registerDaoClass(CharacterWordDao.class);
        registerDaoClass(DictionaryWordDao.class);
        registerDaoClass(DictionaryIndexDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open; an older schema is dropped and created again.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops before creating, so the tables come back empty at the new schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
