/*
 * SQLite-backed playback-progress store, reached through one process-wide instance from
 * getInstance, that keeps one row per key hash with the position stored as text. setPosition looks
 * up rows by key.hashCode() and then inserts or updates through saveRecord; getPosition returns
 * the first matching row's position. Both public methods lock LOCK, while queryByHash and
 * saveRecord also lock the instance. Each helper closes the database when done, and the next step
 * reopens it with getWritableDatabase.
 */
package player.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import player.cache.model.ProgressRecord;

import java.util.ArrayList;
import java.util.List;

public class ProgressDatabase extends SQLiteOpenHelper implements ProgressCache {
    public static volatile ProgressDatabase instance;
    public static final String TAG = ProgressDatabase.class.getSimpleName();

    public static final Object LOCK = new Object();

    public static String DB_NAME = "noxPlayProgress.db";
    public static String TABLE_NAME = "VideoProgress";

    /**
     * Double-checked lazy creation: the volatile field lets other threads see a fully built
     * object. The context passed on the first call is the one kept for the process.
     */
    public static ProgressDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ProgressDatabase.class) {
                if (instance == null) {
                    instance = new ProgressDatabase(context);
                }
            }
        }
        return instance;
    }

    public ProgressDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT,urlHash TEXT,pos TEXT)";
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so all saved positions are
        // lost.
        if (newVersion > oldVersion) {
            if (!db.isOpen()) {
                db = this.getReadableDatabase();
            }
            db.execSQL(new StringBuilder("drop table IF EXISTS ")
                    .append(TABLE_NAME)
                    .append(";").toString());
            onCreate(db);
        }
    }


    @Override
    public long getPosition(String key) {
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();
            List<ProgressRecord> list = queryByHash(key.hashCode(), db);
            // A key with no row reads as 0, the same value an unset position has.
            return list.size() > 0 ? list.get(0).position : 0;
        }


    }

    /**
     * 保存或更新
     */
    public final synchronized void saveRecord(ProgressRecord record, String key, long position) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The int hash goes into a TEXT column, so SQLite stores its decimal text, which is what
        // queryByHash matches with Integer.toString(hash).
        values.put("urlHash", key.hashCode());
        values.put("pos", String.valueOf(position));
        if (record == null) {
            db.insert(TABLE_NAME, null, values);
        } else {
            db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(record.rowId)});
        }
        db.close();
    }

    @Override
    public void setPosition(String key, long position) {
        synchronized (LOCK) {
            SQLiteDatabase db = this.getWritableDatabase();
            List<ProgressRecord> list = queryByHash(key.hashCode(), db);
            // Exactly one matching row is updated and no match inserts a new row; with two or more
            // rows for the hash nothing is written.
            if (list.size() > 0) {
                if (list.size() == 1) {
                    saveRecord(list.get(0), key, position);
                }

            } else {
                saveRecord(null, key, position);
            }
        }
    }

    public final synchronized List<ProgressRecord> queryByHash(int hash, SQLiteDatabase db) {
        // A null or closed handle is replaced with a fresh writable one, and the handle is closed
        // again once the rows are read.
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        Cursor cursor = db.query(TABLE_NAME, null, "urlHash = ?",
                new String[]{Integer.toString(hash)}, null, null, null);

        List<ProgressRecord> result = new ArrayList<>();

        while (cursor.moveToNext()) {
            ProgressRecord record = new ProgressRecord();

            // Columns are read by index, which relies on the onCreate order id, urlHash, pos.
            int rowId = cursor.getInt(0);
            String urlHash = cursor.getString(1);
            String position = cursor.getString(2);

            record.rowId = rowId;
            // Stored text that does not parse as a long reads as position 0 instead of failing the
            // query.
            try {
                record.position = Long.parseLong(position);
            } catch (Exception e) {
                record.position = 0;
            }
            result.add(record);
        }
        cursor.close();
        db.close();
        return result;
    }
}
