/*
 * Keeps one database connection and DAO session for the whole process in static fields, and hands
 * out DAOs that are built from that session on first request and then cached. init must run before
 * anything else: it opens the writable database, makes sure every table exists, then builds the
 * master and session. The DAO getters go through getDaoSession, so calling one before init throws
 * a NullPointerException. copyDatabaseToExternalStorage reads the path of the open database, so it
 * also depends on init.
 */
package com.almevia.voicemessaging.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.almevia.voicemessaging.database.ContactDao;
import com.almevia.voicemessaging.database.CurrentContactVersionDao;
import com.almevia.voicemessaging.database.DaoMaster;
import com.almevia.voicemessaging.database.DaoSession;
import com.almevia.voicemessaging.database.DeleteQueueDao;
import com.almevia.voicemessaging.database.LatestContactVersionDao;
import com.almevia.voicemessaging.database.NewMessageDao;
import com.almevia.voicemessaging.database.PhoneNumberDao;
import com.almevia.voicemessaging.database.ProfileDao;
import com.almevia.voicemessaging.database.SystemSettingDao;
import com.almevia.voicemessaging.database.UnplayedMessageDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseHelper {
    /**
     * Set only by init; every getter below returns null until init has run.
     */
    private static DaoMaster.DevOpenHelper devOpenHelper;
    private static SQLiteDatabase sqliteDatabase;

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * DAO caches start as null and are filled by their getters. Once filled, a DAO stays bound to
     * the session that existed at its first request, even if init later builds a new session.
     */
    private static ContactDao contactDao;
    private static PhoneNumberDao phoneNumberDao;

    private static NewMessageDao newMessageDao;
    private static UnplayedMessageDao unplayedMessageDao;
    private static SystemSettingDao systemSettingDao;

    private static ProfileDao profileDao;

    private static DeleteQueueDao deleteQueueDao;

    private static LatestContactVersionDao latestContactVersionDao;
    private static CurrentContactVersionDao currentContactVersionDao;
    public static final int DATABASE_VERSION = 1;

    /**
     * File name handed to the open helper, which resolves it to the app's databases directory.
     */
    public static final String DATABASE_NAME = "vozapp.db";

    /**
     * Called again, this replaces the helper, connection and session without closing the old ones,
     * but any DAOs already cached keep using the previous session.
     */
    public static void init(Context context) {
        devOpenHelper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME, null);
        sqliteDatabase = devOpenHelper.getWritableDatabase();

        // Runs on every start, with the flag set so that tables which already exist, and their
        // rows, are left untouched.
        DaoMaster.createAllTables(sqliteDatabase, true);

        daoMaster = new DaoMaster(sqliteDatabase);
        daoSession = daoMaster.newSession();
    }

    /**
     * Copies the database file to backup_voz.db at the root of external storage, overwriting any
     * earlier copy. It does nothing when that directory is not writable or the file is missing,
     * and any exception is printed and swallowed.
     */
    public static void copyDatabaseToExternalStorage(Context context) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "/data/" + context.getPackageName() + "/databases/" + DATABASE_NAME;
                String backupDBPath = "backup_voz.db";
                // The path comes from the open connection, so the copy follows wherever the helper
                // actually placed the file.
                currentDBPath = sqliteDatabase.getPath();
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies the source from position 0 for its full current size in a single
                    // channel transfer.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DaoMaster.DevOpenHelper getDevOpenHelper() {
        return devOpenHelper;
    }

    public static SQLiteDatabase getSqliteDatabase() {
        return sqliteDatabase;
    }

    public static DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Each DAO getter follows this same pattern: on the first call it fetches the DAO from the
     * current session and stores it, and every later call returns the stored instance.
     */
    public static ContactDao getContactDao() {
        if (contactDao == null) {
            contactDao = getDaoSession().getContactDao();
        }

        return contactDao;
    }

    public static PhoneNumberDao getPhoneNumberDao() {
        if (phoneNumberDao == null) {
            phoneNumberDao = getDaoSession().getPhoneNumberDao();
        }

        return phoneNumberDao;
    }

    public static NewMessageDao getNewMessageDao() {
        if (newMessageDao == null) {
            newMessageDao = getDaoSession().getNewMessageDao();
        }

        return newMessageDao;
    }

    public static UnplayedMessageDao getUnplayedMessageDao() {
        if (unplayedMessageDao == null) {
            unplayedMessageDao = getDaoSession().getUnplayedMessageDao();
        }

        return unplayedMessageDao;
    }

    public static SystemSettingDao getSystemSettingDao() {
        if (systemSettingDao == null) {
            systemSettingDao = getDaoSession().getSystemSettingDao();
        }

        return systemSettingDao;
    }

    public static LatestContactVersionDao getLatestContactVersionDao() {
        if (latestContactVersionDao == null) {
            latestContactVersionDao = getDaoSession().getLatestContactVersionDao();
        }

        return latestContactVersionDao;
    }

    public static CurrentContactVersionDao getCurrentContactVersionDao() {
        if (currentContactVersionDao == null) {
            currentContactVersionDao = getDaoSession().getCurrentContactVersionDao();
        }

        return currentContactVersionDao;
    }

    public static ProfileDao getProfileDao() {
        if (profileDao == null) {
            profileDao = getDaoSession().getProfileDao();
        }

        return profileDao;
    }

    public static DeleteQueueDao getDeleteQueueDao() {
        if (deleteQueueDao == null) {
            deleteQueueDao = getDaoSession().getDeleteQueueDao();
        }

        return deleteQueueDao;
    }
}
