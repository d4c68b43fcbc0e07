/*
 * Maps CharacterWord entities to rows of the CHARACTER_WORD table through greenDAO's AbstractDao,
 * keyed by the entity's id as a Long. createTable and dropTable manage the schema. bindValues
 * writes an entity into statement parameters 1 to 7, and readEntity and readKey read a cursor row
 * starting at a given column offset. Both sides depend on the column order that the Properties
 * ordinals 0 to 6 define. A new column must therefore be added at the matching position in
 * Properties, the CREATE TABLE string, both bindValues methods and both readEntity methods.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 生字表-生字实体dao类
 */
public class CharacterWordDao extends AbstractDao<CharacterWord, Long> {

    public static final String TABLENAME = "CHARACTER_WORD";

    /**
     * Properties of entity CharacterWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each ordinal is the column's offset from the
         * cursor start and is one less than its statement parameter index.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property WordId = new Property(2, long.class, "wordId", false, "WORD_ID");
        public final static Property SectionId = new Property(3, long.class, "sectionId", false, "SECTION_ID");
        public final static Property Mastered = new Property(4, boolean.class, "mastered", false, "MASTERED");
        public final static Property Pinyin = new Property(5, String.class, "pinyin", false, "PINYIN");
        public final static Property HaveDone = new Property(6, Boolean.class, "haveDone", false, "HAVE_DONE");
    }

    public CharacterWordDao(DaoConfig config) {
        super(config);
    }

    public CharacterWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHARACTER_WORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"WORD_ID\" INTEGER NOT NULL ," + // 2: wordId
                "\"SECTION_ID\" INTEGER NOT NULL ," + // 3: sectionId
                "\"MASTERED\" INTEGER NOT NULL ," + // 4: mastered
                "\"PINYIN\" TEXT," + // 5: pinyin
                "\"HAVE_DONE\" INTEGER);"); // 6: haveDone
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHARACTER_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CharacterWord entity) {
        // Clearing first matters because the statement is reused: a null word, pinyin or haveDone
        // skips its bind, and that parameter must then be NULL rather than the previous entity's
        // value.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
        stmt.bindLong(3, entity.getWordId());
        stmt.bindLong(4, entity.getSectionId());
        // Booleans are stored as 1 or 0 in INTEGER columns. haveDone below is bound only when it
        // is non-null, so a null haveDone stays NULL in the table.
        stmt.bindLong(5, entity.getMastered() ? 1L : 0L);

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }

        Boolean haveDone = entity.getHaveDone();
        if (haveDone != null) {
            stmt.bindLong(7, haveDone ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CharacterWord entity) {
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(2, word);
        }
        stmt.bindLong(3, entity.getWordId());
        stmt.bindLong(4, entity.getSectionId());
        stmt.bindLong(5, entity.getMastered() ? 1L : 0L);

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }

        Boolean haveDone = entity.getHaveDone();
        if (haveDone != null) {
            stmt.bindLong(7, haveDone ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it sits at the offset itself.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CharacterWord readEntity(Cursor cursor, int offset) {
        // A NULL column becomes null only for the nullable word, pinyin and haveDone.
        // getShort(...) != 0 turns a stored 1 or 0 back into a boolean, so a stored 1 in MASTERED
        // gives mastered true.
        CharacterWord entity = new CharacterWord( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
                cursor.getLong(offset + 2), // wordId
                cursor.getLong(offset + 3), // sectionId
                cursor.getShort(offset + 4) != 0, // mastered
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // pinyin
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // haveDone
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CharacterWord entity, int offset) {
        // Refreshes an existing instance in place from the same columns and leaves its score
        // unchanged.
        entity.setId(cursor.getLong(offset + 0));
        entity.setWord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWordId(cursor.getLong(offset + 2));
        entity.setSectionId(cursor.getLong(offset + 3));
        entity.setMastered(cursor.getShort(offset + 4) != 0);
        entity.setPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHaveDone(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(CharacterWord entity, long rowId) {
        // After an insert, the entity's id is set to the SQLite row id, which equals _id because
        // _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CharacterWord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CharacterWord entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
