/*
 * Stores CurrentContactVersion objects in the two-column CURRENT_CONTACT_VERSION table through
 * greenDAO's AbstractDao, keyed by ContactDeviceID with a nullable integer VERSION. It follows the
 * same pattern as ContactDao: Property ordinals give column order and cursor offsets, and
 * bindValues binds at ordinal plus one.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CURRENT_CONTACT_VERSION.
 */
public class CurrentContactVersionDao extends AbstractDao<CurrentContactVersion, Long> {

    public static final String TABLENAME = "CURRENT_CONTACT_VERSION";

    /**
     * Properties of entity CurrentContactVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ContactDeviceID = new Property(0, Long.class, "ContactDeviceID", true, "CONTACT_DEVICE_ID");
        public final static Property Version = new Property(1, Integer.class, "Version", false, "VERSION");
    };


    public CurrentContactVersionDao(DaoConfig config) {
        super(config);
    }
    
    public CurrentContactVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CONTACT_DEVICE_ID INTEGER PRIMARY KEY makes the column an alias of the SQLite row id: a
        // bound value is stored as the row id, and a null one lets SQLite pick an id. Without
        // AUTOINCREMENT, SQLite may reuse ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'CURRENT_CONTACT_VERSION' (" + //
                "'CONTACT_DEVICE_ID' INTEGER PRIMARY KEY ," + // 0: ContactDeviceID
                "'VERSION' INTEGER);"); // 1: Version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURRENT_CONTACT_VERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CurrentContactVersion entity) {
        // Clearing first leaves a null field unbound, so it is written as NULL rather than as a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        Long ContactDeviceID = entity.getContactDeviceID();
        if (ContactDeviceID != null) {
            stmt.bindLong(1, ContactDeviceID);
        }
 
        Integer Version = entity.getVersion();
        if (Version != null) {
            stmt.bindLong(2, Version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CurrentContactVersion readEntity(Cursor cursor, int offset) {
        // Reads the key at offset and VERSION at offset plus one; NULL in either column becomes
        // null.
        CurrentContactVersion entity = new CurrentContactVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ContactDeviceID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // Version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CurrentContactVersion entity, int offset) {
        entity.setContactDeviceID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CurrentContactVersion entity, long rowId) {
        // Because the key column aliases the row id, rowId equals the ContactDeviceID bound for
        // the insert, or the id SQLite chose when it was null; writing it back gives the entity
        // its key in both cases.
        entity.setContactDeviceID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CurrentContactVersion entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getContactDeviceID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
