/*
 * Holds one DAO per table for a single unit of work. The constructor copies each DAO config from
 * the master's map and gives the copy the requested identity scope. It builds the DAOs on those
 * copies and registers each one under its entity class. That registration lets the base session
 * route generic calls such as insert(entity) to the matching DAO. Getters hand out the same DAO
 * instances for the whole life of the session.
 */
package com.selridor.silk.provider.database.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class EntitySession extends AbstractDaoSession {

    private final DaoConfig messageIdentityScope;
    private final DaoConfig msgRecordIdentityScope;
    private final DaoConfig userIdentityScope;

    private final MessageEntityDao messageEntityDao;
    private final MsgRecordEntityDao msgRecordEntityDao;
    private final UserEntityDao userEntityDao;

    public EntitySession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Clones the config so the identity-scope cache belongs to this session alone. The
        // master's map stays an unchanged template that later sessions copy.
        messageIdentityScope = daoConfigMap.get(MessageEntityDao.class).clone();
        messageIdentityScope.initIdentityScope(type);

        msgRecordIdentityScope = daoConfigMap.get(MsgRecordEntityDao.class).clone();
        msgRecordIdentityScope.initIdentityScope(type);

        userIdentityScope = daoConfigMap.get(UserEntityDao.class).clone();
        userIdentityScope.initIdentityScope(type);

        messageEntityDao = new MessageEntityDao(messageIdentityScope, this);
        msgRecordEntityDao = new MsgRecordEntityDao(msgRecordIdentityScope, this);
        userEntityDao = new UserEntityDao(userIdentityScope, this);

        // The mapping is keyed by entity class. Generic session methods look up the DAO from the
        // object's class, so an unregistered entity type cannot be handled there.
        registerDao(MessageEntity.class, messageEntityDao);
        registerDao(MsgRecordEntity.class, msgRecordEntityDao);
        registerDao(UserEntity.class, userEntityDao);
    }
    
    public MessageEntityDao getMessageEntityDao() {
        return messageEntityDao;
    }

    public MsgRecordEntityDao getMsgRecordEntityDao() {
        return msgRecordEntityDao;
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

}
