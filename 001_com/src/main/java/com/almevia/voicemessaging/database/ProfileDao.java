/*
 * Maps Profile entities to the PROFILE table for greenDAO's AbstractDao, which calls these methods
 * on each read and write. bindValues puts an entity's eight fields into an insert or update
 * statement, readEntity builds or refills a Profile from a cursor row, readKey reads only the id,
 * and updateKeyAfterInsert gives the entity the row id SQLite assigned. All columns except the key
 * accept NULL, and a null field makes the round trip as NULL.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PROFILE.
*/
public class ProfileDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 7 must match the column order in createTable: bindValues binds at
         * ordinal plus one and the cursor reads at ordinal plus offset. Reordering one list
         * without the others would put values in the wrong columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "Name", false, "NAME");
        public final static Property CountryCode = new Property(2, String.class, "CountryCode", false, "COUNTRY_CODE");
        public final static Property RegisteredPhoneNumber = new Property(3, String.class, "RegisteredPhoneNumber", false, "REGISTERED_PHONE_NUMBER");
        public final static Property RegisteredPhoneHash = new Property(4, String.class, "RegisteredPhoneHash", false, "REGISTERED_PHONE_HASH");
        public final static Property PhotoURL = new Property(5, String.class, "PhotoURL", false, "PHOTO_URL");
        /**
         * HashWatch is an Integer stored in an INTEGER column; it is read with getInt and written
         * with bindLong, which widens it to a long.
         */
        public final static Property HashWatch = new Property(6, Integer.class, "HashWatch", false, "HASH_WATCH");
        public final static Property PreferredLanguage = new Property(7, String.class, "PreferredLanguage", false, "PREFERRED_LANGUAGE");
    };


    public ProfileDao(DaoConfig config) {
        super(config);
    }
    
    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true ifNotExists adds IF NOT EXISTS, so the call does nothing when the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PROFILE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: Name
                "'COUNTRY_CODE' TEXT," + // 2: CountryCode
                "'REGISTERED_PHONE_NUMBER' TEXT," + // 3: RegisteredPhoneNumber
                "'REGISTERED_PHONE_HASH' TEXT," + // 4: RegisteredPhoneHash
                "'PHOTO_URL' TEXT," + // 5: PhotoURL
                "'HASH_WATCH' INTEGER," + // 6: HashWatch
                "'PREFERRED_LANGUAGE' TEXT);"); // 7: PreferredLanguage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // A true ifExists adds IF EXISTS, so the drop does not fail when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROFILE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Profile entity) {
        // The statement can be reused across entities, so old bindings are cleared first; every
        // field skipped below for being null then stays NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets the AUTOINCREMENT key pick a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Name = entity.getName();
        if (Name != null) {
            stmt.bindString(2, Name);
        }
 
        String CountryCode = entity.getCountryCode();
        if (CountryCode != null) {
            stmt.bindString(3, CountryCode);
        }
 
        String RegisteredPhoneNumber = entity.getRegisteredPhoneNumber();
        if (RegisteredPhoneNumber != null) {
            stmt.bindString(4, RegisteredPhoneNumber);
        }
 
        String RegisteredPhoneHash = entity.getRegisteredPhoneHash();
        if (RegisteredPhoneHash != null) {
            stmt.bindString(5, RegisteredPhoneHash);
        }
 
        String PhotoURL = entity.getPhotoURL();
        if (PhotoURL != null) {
            stmt.bindString(6, PhotoURL);
        }
 
        Integer HashWatch = entity.getHashWatch();
        if (HashWatch != null) {
            stmt.bindLong(7, HashWatch);
        }
 
        String PreferredLanguage = entity.getPreferredLanguage();
        if (PreferredLanguage != null) {
            stmt.bindString(8, PreferredLanguage);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at the offset is read; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // The constructor arguments go in ordinal order, and each NULL column becomes null; with
        // offset 0, column 6 fills HashWatch and column 7 fills PreferredLanguage.
        Profile entity = new Profile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // CountryCode
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // RegisteredPhoneNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // RegisteredPhoneHash
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PhotoURL
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // HashWatch
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // PreferredLanguage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // Every field is overwritten, so an entity reused for a row whose NAME is NULL loses its
        // old name as well.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountryCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRegisteredPhoneNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRegisteredPhoneHash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHashWatch(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPreferredLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Profile entity, long rowId) {
        // The new row id becomes the entity's key, so later update or delete calls on the same
        // entity reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Profile entity) {
        // A null entity returns a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update existing rows of this entity by their key.
        return true;
    }
    
}
