/*
 * Maps PhoneNumber entities to the PHONE_NUMBER table for greenDAO's AbstractDao. bindValues
 * writes an entity's fields into an insert or update statement in column order, the two readEntity
 * methods build or refill an entity from a cursor row, and updateKeyAfterInsert copies the
 * assigned row id onto the entity. Every column except the key may be NULL, and a null field is
 * written and read back as NULL.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PHONE_NUMBER.
*/
public class PhoneNumberDao extends AbstractDao<PhoneNumber, Long> {

    public static final String TABLENAME = "PHONE_NUMBER";

    /**
     * Properties of entity PhoneNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals 0 to 4 follow the column order of createTable; statement indexes are these
         * plus one, and cursor positions are these plus the offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, String.class, "Number", false, "NUMBER");
        public final static Property Type = new Property(2, String.class, "Type", false, "TYPE");
        public final static Property Hash = new Property(3, String.class, "Hash", false, "HASH");
        public final static Property ContactID = new Property(4, Long.class, "ContactID", false, "CONTACT_ID");
    };


    public PhoneNumberDao(DaoConfig config) {
        super(config);
    }
    
    public PhoneNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PHONE_NUMBER' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NUMBER' TEXT," + // 1: Number
                "'TYPE' TEXT," + // 2: Type
                "'HASH' TEXT," + // 3: Hash
                "'CONTACT_ID' INTEGER);"); // 4: ContactID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PHONE_NUMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PhoneNumber entity) {
        // A reused statement keeps its last bindings, so clearing them matters: each null field
        // skipped below then goes in as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the AUTOINCREMENT key chooses the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Number = entity.getNumber();
        if (Number != null) {
            stmt.bindString(2, Number);
        }
 
        String Type = entity.getType();
        if (Type != null) {
            stmt.bindString(3, Type);
        }
 
        String Hash = entity.getHash();
        if (Hash != null) {
            stmt.bindString(4, Hash);
        }
 
        Long ContactID = entity.getContactID();
        if (ContactID != null) {
            stmt.bindLong(5, ContactID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PhoneNumber readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes null in the entity; for example, a row whose HASH is NULL gives
        // an entity with a null hash rather than an empty string.
        PhoneNumber entity = new PhoneNumber( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Number
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Hash
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // ContactID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PhoneNumber entity, int offset) {
        // Refills an existing entity in place and sets every field, so a column that is NULL now
        // clears a value the entity held before.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PhoneNumber entity, long rowId) {
        // rowId is the id SQLite gave the inserted row; storing it on the entity lets later
        // updates and deletes by key reach that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PhoneNumber entity) {
        // A null entity gives a null key instead of an exception.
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
