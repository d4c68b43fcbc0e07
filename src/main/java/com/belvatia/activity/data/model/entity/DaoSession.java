/*
 * Holds one DAO per table, each built from a clone of DaoMaster's config, so every session keeps
 * its own identity scope over the same database. DaoManager keeps one session, and
 * CharacterWordDbUtils reaches characterWordDao through it.
 */
package com.belvatia.activity.data.model.entity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库会话：持有各表的 dao。
 */
public class DaoSession extends AbstractDaoSession {

    private final CharacterWordDao characterWordDao;
    private final DictionaryWordDao dictionaryWordDao;
    private final DictionaryIndexDao dictionaryIndexDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone leaves DaoMaster's shared config untouched; a class DaoMaster did not register
        // would give null here and fail on clone.
        DaoConfig characterWordDaoConfig = daoConfigMap.get(CharacterWordDao.class).clone();
        // Applies the identity scope chosen in newSession, Session by default, to this session's
        // copy.
        characterWordDaoConfig.initIdentityScope(type);
        characterWordDao = new CharacterWordDao(characterWordDaoConfig, this);
        // Lets the session's generic load, insert and delete calls find this DAO by entity class.
        registerDao(CharacterWord.class, characterWordDao);
        DaoConfig dictionaryWordDaoConfig = daoConfigMap.get(DictionaryWordDao.class).clone();
        dictionaryWordDaoConfig.initIdentityScope(type);
        dictionaryWordDao = new DictionaryWordDao(dictionaryWordDaoConfig, this);
        registerDao(DictionaryWord.class, dictionaryWordDao);
        DaoConfig dictionaryIndexDaoConfig = daoConfigMap.get(DictionaryIndexDao.class).clone();
        dictionaryIndexDaoConfig.initIdentityScope(type);
        dictionaryIndexDao = new DictionaryIndexDao(dictionaryIndexDaoConfig, this);
        registerDao(DictionaryIndex.class, dictionaryIndexDao);
    }

    public CharacterWordDao getCharacterWordDao() {
        return characterWordDao;
    }

    public DictionaryWordDao getDictionaryWordDao() {
        return dictionaryWordDao;
    }

    public DictionaryIndexDao getDictionaryIndexDao() {
        return dictionaryIndexDao;
    }
}
