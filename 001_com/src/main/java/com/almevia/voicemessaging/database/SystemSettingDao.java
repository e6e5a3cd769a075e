/*
 * Maps SystemSetting objects to rows of the SYSTEM_SETTING table for greenDAO's AbstractDao, which
 * runs inserts, loads and updates through the overrides below. createTable and dropTable are
 * static and work on a raw SQLiteDatabase, apart from any DAO instance. bindValues writes an
 * entity into a compiled statement, readKey and the two readEntity methods read a cursor row back,
 * and updateKeyAfterInsert stores the generated row id. All of them share one column order: the
 * Properties ordinals 0 to 3, used as the cursor offset and, plus one, as the bind index.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table SYSTEM_SETTING.
*/
public class SystemSettingDao extends AbstractDao<SystemSetting, Long> {

    public static final String TABLENAME = "SYSTEM_SETTING";

    /**
     * Properties of entity SystemSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * These ordinals must match the column order in createTable, bindValues and readEntity;
         * AuthCode, for example, is ordinal 2, so it is bound at index 3 and read at offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SystemUpdateSince = new Property(1, Long.class, "SystemUpdateSince", false, "SYSTEM_UPDATE_SINCE");
        public final static Property AuthCode = new Property(2, String.class, "AuthCode", false, "AUTH_CODE");
        public final static Property AddressBookHash = new Property(3, String.class, "AddressBookHash", false, "ADDRESS_BOOK_HASH");
    };


    public SystemSettingDao(DaoConfig config) {
        super(config);
    }
    
    public SystemSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, the CREATE fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with no bound id gets a new rowid
        // from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'SYSTEM_SETTING' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SYSTEM_UPDATE_SINCE' INTEGER," + // 1: SystemUpdateSince
                "'AUTH_CODE' TEXT," + // 2: AuthCode
                "'ADDRESS_BOOK_HASH' TEXT);"); // 3: AddressBookHash
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SYSTEM_SETTING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SystemSetting entity) {
        // The statement is reused across entities, so the previous entity's values are cleared
        // first; a null field then stays unbound and is stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long SystemUpdateSince = entity.getSystemUpdateSince();
        if (SystemUpdateSince != null) {
            stmt.bindLong(2, SystemUpdateSince);
        }
 
        String AuthCode = entity.getAuthCode();
        if (AuthCode != null) {
            stmt.bindString(3, AuthCode);
        }
 
        String AddressBookHash = entity.getAddressBookHash();
        if (AddressBookHash != null) {
            stmt.bindString(4, AddressBookHash);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin; a NULL _id yields null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SystemSetting readEntity(Cursor cursor, int offset) {
        SystemSetting entity = new SystemSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // SystemUpdateSince
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // AuthCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // AddressBookHash
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SystemSetting entity, int offset) {
        // Overwrites every field of the existing object, setting it to null for a NULL column, so
        // no old value survives the refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSystemUpdateSince(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAuthCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddressBookHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SystemSetting entity, long rowId) {
        // Writes SQLite's rowid back, so the entity carries its new key after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SystemSetting entity) {
        if(entity != null) {
            return entity.getId();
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
