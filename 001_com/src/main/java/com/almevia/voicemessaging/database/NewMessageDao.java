/*
 * Maps NewMessage objects to the NEW_MESSAGE table for greenDAO. Static methods create, drop and
 * upgrade the table, and the overrides turn entities into statement bindings and cursor rows back
 * into entities. All eight columns are nullable and kept in one fixed order: Property ordinal n is
 * bind position n + 1 and cursor column offset + n, and CREATE TABLE lists the columns the same
 * way. Booleans are stored as INTEGER 1 or 0, and SQLite assigns the _id key on insert, which is
 * then written back to the entity.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table NEW_MESSAGE.
*/
public class NewMessageDao extends AbstractDao<NewMessage, Long> {

    public static final String TABLENAME = "NEW_MESSAGE";

    /**
     * Properties of entity NewMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The _id column and the primary-key flag mark this as the key. Changing any ordinal here
         * means changing bindValues, both readEntity methods and createTable together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerID = new Property(1, String.class, "ServerID", false, "SERVER_ID");
        public final static Property ServerTime = new Property(2, Long.class, "ServerTime", false, "SERVER_TIME");
        public final static Property PhoneHash = new Property(3, String.class, "PhoneHash", false, "PHONE_HASH");
        public final static Property ContactID = new Property(4, Long.class, "ContactID", false, "CONTACT_ID");
        public final static Property LocalFilePath = new Property(5, String.class, "LocalFilePath", false, "LOCAL_FILE_PATH");
        public final static Property IsCompletedPlayBack = new Property(6, Boolean.class, "IsCompletedPlayBack", false, "IS_COMPLETED_PLAY_BACK");
        public final static Property IsPhoto = new Property(7, Boolean.class, "IsPhoto", false, "IS_PHOTO");
    };


    /**
     * Without a session the DAO works alone; DaoSession builds it through the two-argument form.
     */
    public NewMessageDao(DaoConfig config) {
        super(config);
    }
    
    public NewMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing an _id even after the highest row is deleted: if
        // ids 1 to 5 existed and 5 was deleted, the next insert gets 6. This fresh table already
        // includes IS_PHOTO.
        db.execSQL("CREATE TABLE " + constraint + "'NEW_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SERVER_ID' TEXT," + // 1: ServerID
                "'SERVER_TIME' INTEGER," + // 2: ServerTime
                "'PHONE_HASH' TEXT," + // 3: PhoneHash
                "'CONTACT_ID' INTEGER," + // 4: ContactID
                "'LOCAL_FILE_PATH' TEXT," + // 5: LocalFilePath
                "'IS_COMPLETED_PLAY_BACK' INTEGER," + // 6: IsCompletedPlayBack
                "'IS_PHOTO' INTEGER);"); // 7: IsPhoto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that doesn't exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NEW_MESSAGE'";
        db.execSQL(sql);
    }
    
    /** Adds the IS_PHOTO column to an existing table. */
    public static void updateTable(SQLiteDatabase db) {
        // Upgrades a table created without IS_PHOTO; existing rows take the default and load as
        // IsPhoto false. SQLite refuses to add a column that already exists, so running this on a
        // table made by the current createTable throws.
        String sql = "ALTER TABLE NEW_MESSAGE ADD COLUMN 'IS_PHOTO' INTEGER DEFAULT '0';";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewMessage entity) {
        // Parameters for null fields are left unbound, so after clearBindings they reach the
        // database as NULL; a null id lets SQLite assign the key on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String ServerID = entity.getServerID();
        if (ServerID != null) {
            stmt.bindString(2, ServerID);
        }
 
        Long ServerTime = entity.getServerTime();
        if (ServerTime != null) {
            stmt.bindLong(3, ServerTime);
        }
 
        String PhoneHash = entity.getPhoneHash();
        if (PhoneHash != null) {
            stmt.bindString(4, PhoneHash);
        }
 
        Long ContactID = entity.getContactID();
        if (ContactID != null) {
            stmt.bindLong(5, ContactID);
        }
 
        String LocalFilePath = entity.getLocalFilePath();
        if (LocalFilePath != null) {
            stmt.bindString(6, LocalFilePath);
        }
 
        Boolean IsCompletedPlayBack = entity.getIsCompletedPlayBack();
        if (IsCompletedPlayBack != null) {
            // true binds 1 and false binds 0, while null is skipped and stored as NULL, so all
            // three states survive a round trip.
            stmt.bindLong(7, IsCompletedPlayBack ? 1l: 0l);
        }
 
        Boolean IsPhoto = entity.getIsPhoto();
        if (IsPhoto != null) {
            stmt.bindLong(8, IsPhoto ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the offset where this entity's columns start; a NULL column
        // gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewMessage readEntity(Cursor cursor, int offset) {
        // Values go to the eight-argument constructor by position, so their order must match its
        // parameters. Boolean columns read true for any nonzero value; for example, a stored 2
        // gives true, 0 gives false and NULL gives null.
        NewMessage entity = new NewMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServerID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ServerTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PhoneHash
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ContactID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // LocalFilePath
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // IsCompletedPlayBack
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // IsPhoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewMessage entity, int offset) {
        // Applies the same conversions as the constructor form to an existing entity; columns that
        // are NULL set the field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPhoneHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLocalFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsCompletedPlayBack(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setIsPhoto(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewMessage entity, long rowId) {
        // Stores the row id that SQLite assigned, so the entity can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewMessage entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class the entity can be changed, so it sets the key on the
        // entity after an insert.
        return true;
    }

}
