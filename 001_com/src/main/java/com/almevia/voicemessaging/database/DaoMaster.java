/*
 * Ties the schema together: it creates or drops every table through each DAO's static methods,
 * applies column additions on upgrade, and registers each DAO class so that newSession can hand
 * their configurations to a DaoSession. Android's SQLiteOpenHelper compares SCHEMA_VERSION with
 * the version stored in the database file and calls onCreate for a new file or onUpgrade for an
 * older one; of the two helpers, only DevOpenHelper's onUpgrade changes any tables.
 */
package com.almevia.voicemessaging.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */ 
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on databases stored at a lower
     * version.
     */
    public static final int SCHEMA_VERSION = 2;
    
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ContactDao.createTable(db, ifNotExists);
        PhoneNumberDao.createTable(db, ifNotExists);
        DeleteQueueDao.createTable(db, ifNotExists);
        NewMessageDao.createTable(db, ifNotExists);
        UnplayedMessageDao.createTable(db, ifNotExists);
        SystemSettingDao.createTable(db, ifNotExists);
        ProfileDao.createTable(db, ifNotExists);
        CurrentContactVersionDao.createTable(db, ifNotExists);
        LatestContactVersionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ContactDao.dropTable(db, ifExists);
        PhoneNumberDao.dropTable(db, ifExists);
        DeleteQueueDao.dropTable(db, ifExists);
        NewMessageDao.dropTable(db, ifExists);
        UnplayedMessageDao.dropTable(db, ifExists);
        SystemSettingDao.dropTable(db, ifExists);
        ProfileDao.dropTable(db, ifExists);
        CurrentContactVersionDao.dropTable(db, ifExists);
        LatestContactVersionDao.dropTable(db, ifExists);
    }

    /**
     * Calls NewMessageDao.updateTable, then ContactDao.updateTable, which adds IS_PHOTO; if the
     * first call throws, the second does not run.
     */
    public static void updateTables(SQLiteDatabase db){
        NewMessageDao.updateTable(db);
        ContactDao.updateTable(db);
    }

    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        private Context context;

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
        
        /**
         * Left empty, so a subclass that does not override it leaves the tables of an older
         * database unchanged when the version rises.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

        }
    }
    
    /** Upgrades the schema by altering the existing tables. */
    public static class DevOpenHelper extends OpenHelper {
        Context context;
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The same two alterations run whatever oldVersion and newVersion are.
            Log.e("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by updating 2 tables");
            DaoMaster.updateTables(db);
        }
    }

    /**
     * Each registration adds a DaoConfig for that DAO to daoConfigMap, which both newSession
     * methods pass to DaoSession.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContactDao.class);
        registerDaoClass(PhoneNumberDao.class);
        registerDaoClass(DeleteQueueDao.class);
        registerDaoClass(NewMessageDao.class);
        registerDaoClass(UnplayedMessageDao.class);
        registerDaoClass(SystemSettingDao.class);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(CurrentContactVersionDao.class);
        registerDaoClass(LatestContactVersionDao.class);
    }
    
    /**
     * Uses the Session identity scope, so within one DaoSession a loaded key maps to the same
     * cached object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
