/*
 * greenDAO DAO for the DICTIONARY_WORD table, with eleven columns per character reading. Writing
 * goes through values(), which lists the fields in column order with the three lists turned to
 * JSON text; both bindValues then loop over that array, binding by type. Reading rebuilds the
 * entity column by column. Unlike DICTIONARY_INDEX, the key is a plain INTEGER PRIMARY KEY, so a
 * row keeps the id it was given, and WORD has an index for lookups by character. JsonListConverter
 * is package-level and also serves DictionaryIndexDao.
 */
package com.belvatia.activity.data.model.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.converter.PropertyConverter;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 字典-汉字实体dao类
 */
public class DictionaryWordDao extends AbstractDao<DictionaryWord, Long> {

    public static final String TABLENAME = "DICTIONARY_WORD";

    /**
     * Properties of entity DictionaryWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match both createTable's column order and the array in values().
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property Bushou = new Property(3, String.class, "bushou", false, "BUSHOU");
        public final static Property Bihua = new Property(4, Integer.class, "bihua", false, "BIHUA");
        public final static Property Structure = new Property(5, String.class, "structure", false, "STRUCTURE");
        public final static Property Bishun = new Property(6, String.class, "bishun", false, "BISHUN");
        public final static Property Audio = new Property(7, String.class, "audio", false, "AUDIO");
        /**
         * The three list properties are typed String since their columns hold JSON text.
         */
        public final static Property MeaningList = new Property(8, String.class, "meaningList", false, "MEANING_LIST");
        public final static Property SamePinyinWords = new Property(9, String.class, "samePinyinWords", false, "SAME_PINYIN_WORDS");
        public final static Property SameRadicalWords = new Property(10, String.class, "sameRadicalWords", false, "SAME_RADICAL_WORDS");
    }

    private final JsonListConverter<DictionaryWord.Meaning> meaningListConverter =
            new JsonListConverter<>(new TypeToken<List<DictionaryWord.Meaning>>() {}.getType());
    /**
     * One converter serves both String lists.
     */
    private final JsonListConverter<String> wordsConverter = new JsonListConverter<>(new TypeToken<List<String>>() {}.getType());

    public DictionaryWordDao(DaoConfig config) {
        super(config);
    }

    public DictionaryWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix serves the table and its index, so with ifNotExists neither statement
        // fails on a second run.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without AUTOINCREMENT the key is SQLite's rowid. An insert carrying the id from the data
        // file keeps that id, so DictionaryIndex.Zi.id can point at it.
        db.execSQL("CREATE TABLE " + constraint + "\"DICTIONARY_WORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"WORD\" TEXT," + // 1: word
                "\"PINYIN\" TEXT," + // 2: pinyin
                "\"BUSHOU\" TEXT," + // 3: bushou
                "\"BIHUA\" INTEGER," + // 4: bihua
                "\"STRUCTURE\" TEXT," + // 5: structure
                "\"BISHUN\" TEXT," + // 6: bishun
                "\"AUDIO\" TEXT," + // 7: audio
                "\"MEANING_LIST\" TEXT," + // 8: meaningList
                "\"SAME_PINYIN_WORDS\" TEXT," + // 9: samePinyinWords
                "\"SAME_RADICAL_WORDS\" TEXT);"); // 10: sameRadicalWords
        // Searching by character reads WORD = ?.
        db.execSQL("CREATE INDEX " + constraint + "IDX_DICTIONARY_WORD_WORD ON \"DICTIONARY_WORD\" (\"WORD\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite removes a table's indexes when it drops the table, so the WORD index goes too.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DICTIONARY_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DictionaryWord entity) {
        stmt.clearBindings();
        // Example: id 5, word "x", bihua 3 and meaningList null bind 5 at position 1, "x" at 2 and
        // 3 at 5, and leave position 9 NULL.
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            // Strings, including the JSON of the lists, bind as text.
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                // The Long id and the Integer bihua bind as integers through longValue.
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    /**
     * This is the same binding for a raw SQLiteStatement; keep it in step with the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DictionaryWord entity) {
        stmt.clearBindings();
        // Shares values() with the other overload, so the two cannot bind differently.
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof String) {
                stmt.bindString(i + 1, (String) values[i]);
            } else if (values[i] != null) {
                stmt.bindLong(i + 1, ((Number) values[i]).longValue());
            }
        }
    }

    /** The column values in Properties order; null ones stay unbound (NULL). */
    private Object[] values(DictionaryWord entity) {
        // Index i of this array goes to statement position i + 1, so its order is the column
        // order. convertToDatabaseValue turns a null list into null, which stays unbound.
        return new Object[]{entity.getId(), entity.getWord(), entity.getPinyin(), entity.getBushou(), entity.getBihua(),
                entity.getStructure(), entity.getBishun(), entity.getAudio(),
                meaningListConverter.convertToDatabaseValue(entity.getMeaningList()),
                wordsConverter.convertToDatabaseValue(entity.getSamePinyinWords()),
                wordsConverter.convertToDatabaseValue(entity.getSameRadicalWords())};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DictionaryWord readEntity(Cursor cursor, int offset) {
        // getInt for BIHUA matches the Integer field, and each JSON column is parsed back into its
        // list.
        return new DictionaryWord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // word
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bushou
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bihua
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // structure
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bishun
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // audio
                cursor.isNull(offset + 8) ? null : meaningListConverter.convertToEntityProperty(cursor.getString(offset + 8)),
                cursor.isNull(offset + 9) ? null : wordsConverter.convertToEntityProperty(cursor.getString(offset + 9)),
                cursor.isNull(offset + 10) ? null : wordsConverter.convertToEntityProperty(cursor.getString(offset + 10))
        );
    }

    @Override
    public void readEntity(Cursor cursor, DictionaryWord entity, int offset) {
        // Builds a fresh entity and copies every field, so the in-place read cannot drift from
        // readEntity above.
        DictionaryWord read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setWord(read.getWord());
        entity.setPinyin(read.getPinyin());
        entity.setBushou(read.getBushou());
        entity.setBihua(read.getBihua());
        entity.setStructure(read.getStructure());
        entity.setBishun(read.getBishun());
        entity.setAudio(read.getAudio());
        entity.setMeaningList(read.getMeaningList());
        entity.setSamePinyinWords(read.getSamePinyinWords());
        entity.setSameRadicalWords(read.getSameRadicalWords());
    }

    @Override
    protected final Long updateKeyAfterInsert(DictionaryWord entity, long rowId) {
        // Writes the row id back: with a given id it is that id, else SQLite's new rowid.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DictionaryWord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DictionaryWord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * A list stored as the JSON text of its items.
     */
    static class JsonListConverter<T> implements PropertyConverter<List<T>, String> {
        /**
         * Gson instances are thread-safe, so one is shared by all converters.
         */
        private static final Gson GSON = new Gson();
        /**
         * The full generic type, kept by a TypeToken, that Gson needs to rebuild the element
         * objects of List<T>.
         */
        private final Type type;

        JsonListConverter(Type type) {
            this.type = type;
        }

        @Override
        public List<T> convertToEntityProperty(String databaseValue) {
            // A NULL column reads as a null list, and an empty list round-trips as "[]".
            return databaseValue == null ? null : GSON.<List<T>>fromJson(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(List<T> entityProperty) {
            // Example: a samePinyinWords of "a" and "b" is stored as ["a","b"].
            return entityProperty == null ? null : GSON.toJson(entityProperty, type);
        }
    }
}
