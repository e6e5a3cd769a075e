/*
 * Maps DeleteQueue entities to rows of the DELETE_QUEUE table for greenDAO's AbstractDao, which
 * calls these methods on each read and write. bindValues fills insert and update statements,
 * readEntity and readKey turn cursor rows into entities, and updateKeyAfterInsert hands the new
 * row id to the entity. Each row holds a message id and an optional last-try time.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DELETE_QUEUE.
*/
public class DeleteQueueDao extends AbstractDao<DeleteQueue, Long> {

    public static final String TABLENAME = "DELETE_QUEUE";

    /**
     * Properties of entity DeleteQueue.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal: cursor reads add it to the row's offset, and
         * statement bindings use it plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Unlike the other two properties, this one uses the primitive long, matching the NOT NULL
         * column; bindValues binds it without a null check.
         */
        public final static Property MessageID = new Property(1, long.class, "MessageID", false, "MESSAGE_ID");
        public final static Property LastTryDateTime = new Property(2, Long.class, "LastTryDateTime", false, "LAST_TRY_DATE_TIME");
    };


    public DeleteQueueDao(DaoConfig config) {
        super(config);
    }
    
    public DeleteQueueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A true ifNotExists adds IF NOT EXISTS, so calling this on a database that already has
        // the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DELETE_QUEUE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MESSAGE_ID' INTEGER NOT NULL," + // 1: MessageID
                "'LAST_TRY_DATE_TIME' INTEGER);"); // 2: LastTryDateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETE_QUEUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DeleteQueue entity) {
        // Old bindings are cleared first, so each null field skipped below goes in as NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, which lets the AUTOINCREMENT key choose the row id.
            stmt.bindLong(1, id);
        }
 
        stmt.bindLong(2, entity.getMessageID());
 
        Long LastTryDateTime = entity.getLastTryDateTime();
        if (LastTryDateTime != null) {
            stmt.bindLong(3, LastTryDateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, which start at offset; a NULL there gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeleteQueue readEntity(Cursor cursor, int offset) {
        DeleteQueue entity = new DeleteQueue( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // MessageID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // LastTryDateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeleteQueue entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageID(cursor.getLong(offset + 1));
        entity.setLastTryDateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DeleteQueue entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeleteQueue entity) {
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
