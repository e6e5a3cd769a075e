/*
 * Builds one session over a single SQLite database that owns nine greenDAO DAOs, one per entity
 * type, and hands them out through getters. The constructor takes a shared map of per-DAO
 * configurations. It clones each entry and gives the clone an identity scope of the requested
 * type. It then builds every DAO from its own clone and registers it under its entity class, so
 * the base session can route generic calls by entity type. clear() empties all nine identity
 * scopes, which drops cached entity instances without touching rows in the database.
 */
package com.almevia.voicemessaging.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactDaoConfig;
    private final DaoConfig phoneNumberDaoConfig;
    private final DaoConfig deleteQueueDaoConfig;
    private final DaoConfig newMessageDaoConfig;
    private final DaoConfig unplayedMessageDaoConfig;
    private final DaoConfig systemSettingDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig currentContactVersionDaoConfig;
    private final DaoConfig latestContactVersionDaoConfig;

    private final ContactDao contactDao;
    private final PhoneNumberDao phoneNumberDao;
    private final DeleteQueueDao deleteQueueDao;
    private final NewMessageDao newMessageDao;
    private final UnplayedMessageDao unplayedMessageDao;
    private final SystemSettingDao systemSettingDao;
    private final ProfileDao profileDao;
    private final CurrentContactVersionDao currentContactVersionDao;
    private final LatestContactVersionDao latestContactVersionDao;

    /**
     * The map must hold an entry for each of the nine DAO classes; a missing entry makes get
     * return null and the following clone call throws. The identity scope type chosen here applies
     * to every DAO in the session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // super(db) stores the database in the base session before any DAO is built, because each
        // DAO is constructed with this session.
        super(db);

        // Cloning first means initIdentityScope sets the scope on this session's own copy, so the
        // shared map entry stays free of this session's cached entities and can seed other
        // sessions.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        phoneNumberDaoConfig = daoConfigMap.get(PhoneNumberDao.class).clone();
        phoneNumberDaoConfig.initIdentityScope(type);

        deleteQueueDaoConfig = daoConfigMap.get(DeleteQueueDao.class).clone();
        deleteQueueDaoConfig.initIdentityScope(type);

        newMessageDaoConfig = daoConfigMap.get(NewMessageDao.class).clone();
        newMessageDaoConfig.initIdentityScope(type);

        unplayedMessageDaoConfig = daoConfigMap.get(UnplayedMessageDao.class).clone();
        unplayedMessageDaoConfig.initIdentityScope(type);

        systemSettingDaoConfig = daoConfigMap.get(SystemSettingDao.class).clone();
        systemSettingDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        currentContactVersionDaoConfig = daoConfigMap.get(CurrentContactVersionDao.class).clone();
        currentContactVersionDaoConfig.initIdentityScope(type);

        latestContactVersionDaoConfig = daoConfigMap.get(LatestContactVersionDao.class).clone();
        latestContactVersionDaoConfig.initIdentityScope(type);

        // Each DAO receives the cloned config that holds its identity scope; every config is ready
        // before any DAO exists, so no load or insert can run without its scope.
        contactDao = new ContactDao(contactDaoConfig, this);
        phoneNumberDao = new PhoneNumberDao(phoneNumberDaoConfig, this);
        deleteQueueDao = new DeleteQueueDao(deleteQueueDaoConfig, this);
        newMessageDao = new NewMessageDao(newMessageDaoConfig, this);
        unplayedMessageDao = new UnplayedMessageDao(unplayedMessageDaoConfig, this);
        systemSettingDao = new SystemSettingDao(systemSettingDaoConfig, this);
        profileDao = new ProfileDao(profileDaoConfig, this);
        currentContactVersionDao = new CurrentContactVersionDao(currentContactVersionDaoConfig, this);
        latestContactVersionDao = new LatestContactVersionDao(latestContactVersionDaoConfig, this);

        // Registering maps each entity class to its DAO in the base session, which lets the
        // generic session methods that take an entity find the matching DAO.
        registerDao(Contact.class, contactDao);
        registerDao(PhoneNumber.class, phoneNumberDao);
        registerDao(DeleteQueue.class, deleteQueueDao);
        registerDao(NewMessage.class, newMessageDao);
        registerDao(UnplayedMessage.class, unplayedMessageDao);
        registerDao(SystemSetting.class, systemSettingDao);
        registerDao(Profile.class, profileDao);
        registerDao(CurrentContactVersion.class, currentContactVersionDao);
        registerDao(LatestContactVersion.class, latestContactVersionDao);
    }
    
    /**
     * Empties each DAO's cache of entity instances so later loads build fresh objects from the
     * database. Rows are untouched, and objects already handed out stay with their holders but are
     * no longer the cached copies.
     */
    public void clear() {
        contactDaoConfig.getIdentityScope().clear();
        phoneNumberDaoConfig.getIdentityScope().clear();
        deleteQueueDaoConfig.getIdentityScope().clear();
        newMessageDaoConfig.getIdentityScope().clear();
        unplayedMessageDaoConfig.getIdentityScope().clear();
        systemSettingDaoConfig.getIdentityScope().clear();
        profileDaoConfig.getIdentityScope().clear();
        currentContactVersionDaoConfig.getIdentityScope().clear();
        latestContactVersionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls share one
     * instance and its identity scope.
     */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public PhoneNumberDao getPhoneNumberDao() {
        return phoneNumberDao;
    }

    public DeleteQueueDao getDeleteQueueDao() {
        return deleteQueueDao;
    }

    public NewMessageDao getNewMessageDao() {
        return newMessageDao;
    }

    public UnplayedMessageDao getUnplayedMessageDao() {
        return unplayedMessageDao;
    }

    public SystemSettingDao getSystemSettingDao() {
        return systemSettingDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public CurrentContactVersionDao getCurrentContactVersionDao() {
        return currentContactVersionDao;
    }

    public LatestContactVersionDao getLatestContactVersionDao() {
        return latestContactVersionDao;
    }

}
