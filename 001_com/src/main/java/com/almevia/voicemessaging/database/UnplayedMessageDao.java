/*
 * Maps UnplayedMessage objects to rows of UNPLAYED_MESSAGE for greenDAO's AbstractDao. It adds
 * static createTable and dropTable for schema setup, plus overrides that move each field between
 * entity, compiled statement and cursor. The six columns keep one order everywhere: the Properties
 * ordinal is the cursor offset and, plus one, the statement bind index. SQLite has no boolean
 * type, so IsCompletedSend is stored as INTEGER 1 or 0 and turned back into a Boolean on read; the
 * other fields map straight to INTEGER or TEXT.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table UNPLAYED_MESSAGE.
*/
public class UnplayedMessageDao extends AbstractDao<UnplayedMessage, Long> {

    public static final String TABLENAME = "UNPLAYED_MESSAGE";

    /**
     * Properties of entity UnplayedMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * ContactID, for example, is ordinal 4: it is bound at index 5 and read at offset + 4.
         * Reordering an entry here without changing the SQL and the readers breaks the mapping.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerID = new Property(1, String.class, "ServerID", false, "SERVER_ID");
        public final static Property ServerTime = new Property(2, Long.class, "ServerTime", false, "SERVER_TIME");
        public final static Property PhoneHash = new Property(3, String.class, "PhoneHash", false, "PHONE_HASH");
        public final static Property ContactID = new Property(4, Long.class, "ContactID", false, "CONTACT_ID");
        public final static Property IsCompletedSend = new Property(5, Boolean.class, "IsCompletedSend", false, "IS_COMPLETED_SEND");
    };


    public UnplayedMessageDao(DaoConfig config) {
        super(config);
    }
    
    public UnplayedMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false this throws if the table exists; AUTOINCREMENT gives each insert
        // without a bound _id a fresh rowid.
        db.execSQL("CREATE TABLE " + constraint + "'UNPLAYED_MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SERVER_ID' TEXT," + // 1: ServerID
                "'SERVER_TIME' INTEGER," + // 2: ServerTime
                "'PHONE_HASH' TEXT," + // 3: PhoneHash
                "'CONTACT_ID' INTEGER," + // 4: ContactID
                "'IS_COMPLETED_SEND' INTEGER);"); // 5: IsCompletedSend
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UNPLAYED_MESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnplayedMessage entity) {
        // The statement is reused, so the previous entity's values are cleared; fields left null
        // stay unbound and are stored as NULL.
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
 
        Boolean IsCompletedSend = entity.getIsCompletedSend();
        if (IsCompletedSend != null) {
            // true becomes 1 and false becomes 0; null is left unbound, so the column keeps three
            // states.
            stmt.bindLong(6, IsCompletedSend ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnplayedMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow the entity constructor's order. Any non-zero IS_COMPLETED_SEND reads as
        // true (1 gives true, 0 gives false), and NULL stays null.
        UnplayedMessage entity = new UnplayedMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServerID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // ServerTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PhoneHash
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ContactID
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // IsCompletedSend
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnplayedMessage entity, int offset) {
        // Mirrors the constructor-based readEntity but overwrites an existing object, so NULL
        // columns reset its fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPhoneHash(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIsCompletedSend(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnplayedMessage entity, long rowId) {
        // Stores the rowid SQLite assigned, so getKey returns it from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnplayedMessage entity) {
        // A null entity gives a null key instead of throwing.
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
