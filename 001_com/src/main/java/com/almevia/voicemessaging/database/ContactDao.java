/*
 * Maps Contact objects to rows of the CONTACT table through greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates and loads rows. Each field has a Property whose ordinal is
 * both its column position in createTable and its cursor offset in readEntity, while bindValues
 * binds at that ordinal plus one. createTable builds the schema, and updateTable adds IS_PHOTO to
 * a table made without it; DaoMaster calls both. The _id column is the key: it is filled from the
 * SQLite row id after an insert and read back by readKey and getKey.
 */
package com.almevia.voicemessaging.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table CONTACT.
 */
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Name of the table; the SQL in createTable, dropTable and updateTable spells it out
     * literally, so the two have to stay equal.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, entity field name, whether it is the primary
         * key, and column name; only Id is the key, and ordinals 0 to 20 must match the column
         * order in createTable and the offsets in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalName = new Property(1, String.class, "LocalName", false, "LOCAL_NAME");
        public final static Property NameOnServer = new Property(2, String.class, "NameOnServer", false, "NAME_ON_SERVER");
        public final static Property PhotoURL = new Property(3, String.class, "PhotoURL", false, "PHOTO_URL");
        public final static Property PhotoHash = new Property(4, String.class, "PhotoHash", false, "PHOTO_HASH");
        public final static Property DefaultPhoneNumberID = new Property(5, Long.class, "DefaultPhoneNumberID", false, "DEFAULT_PHONE_NUMBER_ID");
        /**
         * Boolean properties such as IsFavorite are stored as SQLite INTEGER 1 or 0, or as NULL
         * when the entity field is null.
         */
        public final static Property IsFavorite = new Property(6, Boolean.class, "IsFavorite", false, "IS_FAVORITE");
        public final static Property FavoritePosition = new Property(7, Integer.class, "FavoritePosition", false, "FAVORITE_POSITION");
        public final static Property TotalUnplayedMessages = new Property(8, Integer.class, "TotalUnplayedMessages", false, "TOTAL_UNPLAYED_MESSAGES");
        public final static Property TotalNewMessages = new Property(9, Integer.class, "TotalNewMessages", false, "TOTAL_NEW_MESSAGES");
        public final static Property ReplayBufferPath = new Property(10, String.class, "ReplayBufferPath", false, "REPLAY_BUFFER_PATH");
        public final static Property ReplayBufferServerTime = new Property(11, Long.class, "ReplayBufferServerTime", false, "REPLAY_BUFFER_SERVER_TIME");
        public final static Property IsRecent = new Property(12, Boolean.class, "IsRecent", false, "IS_RECENT");
        public final static Property RecentPosition = new Property(13, Integer.class, "RecentPosition", false, "RECENT_POSITION");
        public final static Property RecentTime = new Property(14, Long.class, "RecentTime", false, "RECENT_TIME");
        public final static Property IsOutsideContact = new Property(15, Boolean.class, "IsOutsideContact", false, "IS_OUTSIDE_CONTACT");
        public final static Property IsVozContact = new Property(16, Boolean.class, "IsVozContact", false, "IS_VOZ_CONTACT");
        public final static Property ContactDeviceID = new Property(17, Long.class, "ContactDeviceID", false, "CONTACT_DEVICE_ID");
        public final static Property FavoriteScore = new Property(18, Integer.class, "FavoriteScore", false, "FAVORITE_SCORE");
        public final static Property IsSelfContact = new Property(19, Boolean.class, "IsSelfContact", false, "IS_SELF_CONTACT");
        public final static Property IsPhoto = new Property(20, Boolean.class, "IsPhoto", false, "IS_PHOTO");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, SQLite fails the statement if CONTACT already exists;
        // DaoMaster's onCreate passes false because Android calls it only for a newly created
        // database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order; LOCAL_NAME is the only NOT NULL column,
        // and _id is an AUTOINCREMENT alias of the SQLite row id, so leaving it out of an insert
        // lets SQLite assign a new, higher value.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LOCAL_NAME' TEXT NOT NULL ," + // 1: LocalName
                "'NAME_ON_SERVER' TEXT," + // 2: NameOnServer
                "'PHOTO_URL' TEXT," + // 3: PhotoURL
                "'PHOTO_HASH' TEXT," + // 4: PhotoHash
                "'DEFAULT_PHONE_NUMBER_ID' INTEGER," + // 5: DefaultPhoneNumberID
                "'IS_FAVORITE' INTEGER," + // 6: IsFavorite
                "'FAVORITE_POSITION' INTEGER," + // 7: FavoritePosition
                "'TOTAL_UNPLAYED_MESSAGES' INTEGER," + // 8: TotalUnplayedMessages
                "'TOTAL_NEW_MESSAGES' INTEGER," + // 9: TotalNewMessages
                "'REPLAY_BUFFER_PATH' TEXT," + // 10: ReplayBufferPath
                "'REPLAY_BUFFER_SERVER_TIME' INTEGER," + // 11: ReplayBufferServerTime
                "'IS_RECENT' INTEGER," + // 12: IsRecent
                "'RECENT_POSITION' INTEGER," + // 13: RecentPosition
                "'RECENT_TIME' INTEGER," + // 14: RecentTime
                "'IS_OUTSIDE_CONTACT' INTEGER," + // 15: IsOutsideContact
                "'IS_VOZ_CONTACT' INTEGER," + // 16: IsVozContact
                "'CONTACT_DEVICE_ID' INTEGER," + // 17: ContactDeviceID
                "'FAVORITE_SCORE' INTEGER," + // 18: FavoriteScore
                "'IS_SELF_CONTACT' INTEGER," + // 19: IsSelfContact
                "'IS_PHOTO' INTERGER);"); // 20: IsPhoto
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table does nothing; with false, SQLite reports an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** Adds the IS_PHOTO column to an existing table. */
    public static void updateTable(SQLiteDatabase db){
        // DEFAULT '0' gives rows that existed before the column was added the value 0, which
        // readEntity turns into false rather than null. SQLite rejects this statement when
        // IS_PHOTO already exists, so it can only run against a table without that column.
        String sql = "ALTER TABLE CONTACT ADD COLUMN 'IS_PHOTO' INTEGER DEFAULT '0';";
        db.execSQL(sql);
    }
    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // Clearing first leaves a field that is null now unbound, so it is written as NULL instead
        // of keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        // Parameter indexes are 1-based, one more than each Property ordinal: Id (ordinal 0) binds
        // at 1 and IsPhoto (ordinal 20) at 21. A null id stays unbound, so on insert SQLite
        // assigns a new row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check, matching the NOT NULL column; a Contact needs a local name
        // before it is inserted or updated.
        stmt.bindString(2, entity.getLocalName());
 
        String NameOnServer = entity.getNameOnServer();
        if (NameOnServer != null) {
            stmt.bindString(3, NameOnServer);
        }
 
        String PhotoURL = entity.getPhotoURL();
        if (PhotoURL != null) {
            stmt.bindString(4, PhotoURL);
        }
 
        String PhotoHash = entity.getPhotoHash();
        if (PhotoHash != null) {
            stmt.bindString(5, PhotoHash);
        }
 
        Long DefaultPhoneNumberID = entity.getDefaultPhoneNumberID();
        if (DefaultPhoneNumberID != null) {
            stmt.bindLong(6, DefaultPhoneNumberID);
        }
 
        Boolean IsFavorite = entity.getIsFavorite();
        if (IsFavorite != null) {
            // true binds 1 and false binds 0; readEntity reverses this by testing for a non-zero
            // value.
            stmt.bindLong(7, IsFavorite ? 1l: 0l);
        }
 
        Integer FavoritePosition = entity.getFavoritePosition();
        if (FavoritePosition != null) {
            // Integer values widen to long for bindLong; readEntity narrows them back with getInt.
            stmt.bindLong(8, FavoritePosition);
        }
 
        Integer TotalUnplayedMessages = entity.getTotalUnplayedMessages();
        if (TotalUnplayedMessages != null) {
            stmt.bindLong(9, TotalUnplayedMessages);
        }
 
        Integer TotalNewMessages = entity.getTotalNewMessages();
        if (TotalNewMessages != null) {
            stmt.bindLong(10, TotalNewMessages);
        }
 
        String ReplayBufferPath = entity.getReplayBufferPath();
        if (ReplayBufferPath != null) {
            stmt.bindString(11, ReplayBufferPath);
        }
 
        Long ReplayBufferServerTime = entity.getReplayBufferServerTime();
        if (ReplayBufferServerTime != null) {
            stmt.bindLong(12, ReplayBufferServerTime);
        }
 
        Boolean IsRecent = entity.getIsRecent();
        if (IsRecent != null) {
            stmt.bindLong(13, IsRecent ? 1l: 0l);
        }
 
        Integer RecentPosition = entity.getRecentPosition();
        if (RecentPosition != null) {
            stmt.bindLong(14, RecentPosition);
        }
 
        Long RecentTime = entity.getRecentTime();
        if (RecentTime != null) {
            stmt.bindLong(15, RecentTime);
        }
 
        Boolean IsOutsideContact = entity.getIsOutsideContact();
        if (IsOutsideContact != null) {
            stmt.bindLong(16, IsOutsideContact ? 1l: 0l);
        }
 
        Boolean IsVozContact = entity.getIsVozContact();
        if (IsVozContact != null) {
            stmt.bindLong(17, IsVozContact ? 1l: 0l);
        }
 
        Long ContactDeviceID = entity.getContactDeviceID();
        if (ContactDeviceID != null) {
            stmt.bindLong(18, ContactDeviceID);
        }

        Integer FavoriteScore = entity.getFavoriteScore();
        if (FavoriteScore != null){
            stmt.bindLong(19, FavoriteScore);
        }

        Boolean IsSelfContact = entity.getIsSelfContact();
        if (IsSelfContact!=null){
            stmt.bindLong(20,IsSelfContact? 1l: 0l);
        }

        Boolean IsPhoto = entity.getIsPhoto();
        if (IsPhoto != null){
            stmt.bindLong(21,IsPhoto? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, so it sits at offset itself; a NULL there yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the same code
        // can read a Contact whose columns start later in a wider row; the argument order must
        // follow the Contact constructor's parameters. Boolean columns read as getShort != 0, so 1
        // gives true, 0 gives false and NULL gives null. LocalName has no isNull check because its
        // column is NOT NULL.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // LocalName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // NameOnServer
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PhotoURL
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // PhotoHash
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // DefaultPhoneNumberID
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // IsFavorite
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // FavoritePosition
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // TotalUnplayedMessages
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // TotalNewMessages
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ReplayBufferPath
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // ReplayBufferServerTime
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // IsRecent
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // RecentPosition
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // RecentTime
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // IsOutsideContact
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // IsVozContact
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // ContactDeviceID
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // FavoriteScore
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // IsSelfContact
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset+20) != 0 // IsPhoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Fills an existing instance instead of building one, with the same offsets as the
        // constructor form; every field is overwritten, set to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalName(cursor.getString(offset + 1));
        entity.setNameOnServer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhotoHash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDefaultPhoneNumberID(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setIsFavorite(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFavoritePosition(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setTotalUnplayedMessages(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTotalNewMessages(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setReplayBufferPath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReplayBufferServerTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setIsRecent(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setRecentPosition(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setRecentTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setIsOutsideContact(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setIsVozContact(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setContactDeviceID(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setFavoriteScore(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setIsSelfContact(cursor.isNull(offset + 19) ? null : cursor.getShort(offset+19) != 0);
        entity.setIsPhoto(cursor.isNull(offset + 20) ? null : cursor.getShort(offset+20) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Contact entity, long rowId) {
        // rowId is the row id SQLite returned for the insert, which for the AUTOINCREMENT _id
        // column is the id value itself, so the entity receives its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key rather than an exception.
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
