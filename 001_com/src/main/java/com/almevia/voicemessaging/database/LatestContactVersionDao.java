/*
 * Maps LatestContactVersion objects to the LATEST_CONTACT_VERSION table for greenDAO. Static
 * methods create and drop the table, and the overrides convert between entities and statement
 * bindings or cursor rows. Column order is fixed by the Properties ordinals; these match the
 * CREATE TABLE order, the bind positions (ordinal plus one) and the cursor offsets read back. The
 * device id column is the key, and after an insert it is set to SQLite's row id.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table LATEST_CONTACT_VERSION.
*/
public class LatestContactVersionDao extends AbstractDao<LatestContactVersion, Long> {

    public static final String TABLENAME = "LATEST_CONTACT_VERSION";

    /**
     * Properties of entity LatestContactVersion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set marks this as the key column; Property indexes
         * must stay in step with the column order in createTable.
         */
        public final static Property ContactDeviceID = new Property(0, Long.class, "ContactDeviceID", true, "CONTACT_DEVICE_ID");
        public final static Property Version = new Property(1, Integer.class, "Version", false, "VERSION");
    };


    /**
     * The config-only constructor builds a DAO with no session; the two-argument form ties it to a
     * DaoSession.
     */
    public LatestContactVersionDao(DaoConfig config) {
        super(config);
    }
    
    public LatestContactVersionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY without AUTOINCREMENT makes the column an alias of SQLite's rowid,
        // so an insert with a null key gets the next row id; that id may reuse one from a deleted
        // highest row.
        db.execSQL("CREATE TABLE " + constraint + "'LATEST_CONTACT_VERSION' (" + //
                "'CONTACT_DEVICE_ID' INTEGER PRIMARY KEY ," + // 0: ContactDeviceID
                "'VERSION' INTEGER);"); // 1: Version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LATEST_CONTACT_VERSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LatestContactVersion entity) {
        // Clearing first sends every unbound parameter as NULL, so a null field can't keep a value
        // bound for an earlier entity on the same reused statement.
        stmt.clearBindings();
 
        Long ContactDeviceID = entity.getContactDeviceID();
        if (ContactDeviceID != null) {
            stmt.bindLong(1, ContactDeviceID);
        }
 
        Integer Version = entity.getVersion();
        if (Version != null) {
            // Version is widened from Integer to long for binding; readEntity narrows it back with
            // getInt.
            stmt.bindLong(2, Version);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the offset where this entity's columns start in the
        // cursor; a NULL column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LatestContactVersion readEntity(Cursor cursor, int offset) {
        LatestContactVersion entity = new LatestContactVersion( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // ContactDeviceID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // Version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LatestContactVersion entity, int offset) {
        // Refills an existing entity in place using the same offsets as the constructor form
        // above, so NULL columns overwrite old values with null.
        entity.setContactDeviceID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LatestContactVersion entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity so it matches the stored key. For
        // example, inserting with a null device id into a table whose largest id is 41 sets it to
        // 42.
        entity.setContactDeviceID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LatestContactVersion entity) {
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
        // Returning true tells the base class the entity can be changed, so it writes the key back
        // after an insert.
        return true;
    }

}
