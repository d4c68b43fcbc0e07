/*
 * greenDAO DAO for the DICTIONARY_INDEX table: it maps each DictionaryIndex to a row of four
 * columns and back. The nested pinyin list is stored as JSON text through a JsonListConverter
 * borrowed from DictionaryWordDao. The bind and read methods must agree on column order, the same
 * order as Properties and createTable. An entity without an id gets one from SQLite on insert, and
 * updateKeyAfterInsert copies it back into the entity.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * 字典-拼音索引实体dao类
 */
public class DictionaryIndexDao extends AbstractDao<DictionaryIndex, Long> {

    public static final String TABLENAME = "DICTIONARY_INDEX";

    /**
     * Properties of entity DictionaryIndex.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key maps to the _id column; each Property's ordinal is its column index within the
         * entity's part of a cursor row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Yinjie = new Property(1, String.class, "yinjie", false, "YINJIE");
        public final static Property Biaoti = new Property(2, String.class, "biaoti", false, "BIAOTI");
        /**
         * Declared as String because the column holds JSON text, not the List that the entity has.
         */
        public final static Property Pinyin = new Property(3, String.class, "pinyin", false, "PINYIN");
    }

    /**
     * TypeToken keeps the element type, List of Pinyin, that erasure would drop, so Gson rebuilds
     * Pinyin objects rather than maps.
     */
    private final DictionaryWordDao.JsonListConverter<DictionaryIndex.Pinyin> pinyinConverter =
            new DictionaryWordDao.JsonListConverter<>(new TypeToken<List<DictionaryIndex.Pinyin>>() {}.getType());

    public DictionaryIndexDao(DaoConfig config) {
        super(config);
    }

    public DictionaryIndexDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table; the id is assigned by SQLite.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the key means SQLite never reuses the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARY_INDEX\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"YINJIE\" TEXT," + // 1: yinjie
                "\"BIAOTI\" TEXT," + // 2: biaoti
                "\"PINYIN\" TEXT);"); // 3: pinyin
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARY_INDEX\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryIndex entity) {
        // Clearing first means a null field binds nothing and is stored as NULL, not a value left
        // from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement positions count from 1, one more than the Property ordinal.
            stmt.bindLong(1, id);
        }
        String yinjie = entity.getYinjie();
        if (yinjie != null) {
            stmt.bindString(2, yinjie);
        }
        String biaoti = entity.getBiaoti();
        if (biaoti != null) {
            stmt.bindString(3, biaoti);
        }
        List<DictionaryIndex.Pinyin> pinyin = entity.getPinyin();
        if (pinyin != null) {
            // Example: one reading "a" with one character of id 3 and word "b" is stored as
            // [{"pinyin":"a","zi":[{"id":3,"word":"b"}]}].
            stmt.bindString(4, pinyinConverter.convertToDatabaseValue(pinyin));
        }
    }

    /**
     * This is the same binding for a raw SQLiteStatement; keep it in step with the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryIndex entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String yinjie = entity.getYinjie();
        if (yinjie != null) {
            stmt.bindString(2, yinjie);
        }
        String biaoti = entity.getBiaoti();
        if (biaoti != null) {
            stmt.bindString(3, biaoti);
        }
        List<DictionaryIndex.Pinyin> pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(4, pinyinConverter.convertToDatabaseValue(pinyin));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start; the key is its first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DictionaryIndex readEntity(Cursor cursor, int offset) {
        // Reads columns by the same ordinals that bindValues writes to, minus one.
        return new DictionaryIndex( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // yinjie
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // biaoti
                cursor.isNull(offset + 3) ? null : pinyinConverter.convertToEntityProperty(cursor.getString(offset + 3)) // pinyin
        );
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryIndex entity, int offset) {
        // Fills an existing object in place instead of allocating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setYinjie(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBiaoti(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPinyin(cursor.isNull(offset + 3) ? null : pinyinConverter.convertToEntityProperty(cursor.getString(offset + 3)));
    }

    @Override
    protected final Long updateKeyAfterInsert(DictionaryIndex entity, long rowId) {
        // After an insert without an id, the new row id is written back, so the same object can
        // later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DictionaryIndex entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DictionaryIndex entity) {
        // An entity with a null id has no row yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
