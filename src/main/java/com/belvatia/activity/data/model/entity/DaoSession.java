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

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig characterWordDaoConfig = daoConfigMap.get(CharacterWordDao.class).clone();
        characterWordDaoConfig.initIdentityScope(type);
        characterWordDao = new CharacterWordDao(characterWordDaoConfig, this);
        registerDao(CharacterWord.class, characterWordDao);
    }

    public CharacterWordDao getCharacterWordDao() {
        return characterWordDao;
    }
}
