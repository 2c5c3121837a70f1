/*
 * Opens "uploads.db" at schema version 2 with one "uploads" table whose data columns are all TEXT.
 * Any version change, up or down, drops the table and recreates it, discarding every queued
 * upload.
 */
package core.schoox.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class UploadsDbHelper extends SQLiteOpenHelper {


    public UploadsDbHelper(Context context) {
        super(context, "uploads.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is the only key; transfer_id has no unique constraint, so the same transfer can be
        // inserted more than once.
        db.execSQL("CREATE TABLE uploads" + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY," + "transfer_id TEXT,"
                + "mime_type TEXT,"
                + "path TEXT," + "acad_id TEXT," +"filename TEXT,"+"label TEXT " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS uploads");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path, so they also start from an empty table.
        onUpgrade(db, oldVersion, newVersion);
    }
}
