/*
 * Static helpers that read and write the "uploads" table through UploadsDbHelper. Each call opens
 * its own helper and database and closes both before returning, so no connection is shared between
 * calls. Ids are written as text and parsed back into ints when rows become UploadItems. How
 * failures surface depends on the method: some log them, some swallow them, and some let them
 * propagate.
 */
package core.schoox.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class UploadsDao {

    public static int countUploads(Context context,int academyId,int groupId){
        // A null context counts as no uploads instead of failing.
        if (context == null) return 0;
        int upload_files = 0;
        UploadsDbHelper handler = new UploadsDbHelper(context);
        SQLiteDatabase db = handler.getReadableDatabase();
        String[] projection = {"transfer_id", "label", "acad_id"};
        // The int is concatenated directly; SQLite applies the column's TEXT affinity to the
        // number, so acad_id=5 matches a stored '5'.
        String selection = "label is null" + " AND acad_id=" + academyId;
        // Group uploads are rows labelled 'group' whose acad_id column holds the group id.
        String groupSelection = "label=" + "'group'"+" AND acad_id=" + groupId;

        // A positive groupId selects the group filter; zero or a negative value counts the
        // academy's rows that have no label.
        Cursor c = db.query("uploads", projection, groupId >0 ?groupSelection:selection, null, null, null, null, null);
        upload_files = c.getCount();
        c.close();
        db.close();
        handler.close();
        return upload_files;
    }
    public static UploadItem findUpload(Context context, String id) {
        UploadItem upload = null;
        try {
            UploadsDbHelper handler = new UploadsDbHelper(context);
            SQLiteDatabase db = handler.getReadableDatabase();
            String[] projection = {
                    "transfer_id",
                    "path",
                    "filename",
                    "acad_id",
                    "mime_type",
                    "label"
            };

            String selection = "transfer_id" + "=?";
            String[] selectionArgs = {id};

            String sortOrder =
                    "transfer_id" + " ASC";

            Cursor c = db.query(
                    "uploads",   // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );
            // transfer_id is not unique, so when several rows match, the last one read is
            // returned.
            while (c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow("path"));
                String transferId = c.getString(c.getColumnIndexOrThrow("transfer_id"));
                String mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
                String acadId = c.getString(c.getColumnIndexOrThrow("acad_id"));
                String filename = c.getString(c.getColumnIndexOrThrow("filename"));
                String label = c.getString(c.getColumnIndexOrThrow("label"));
                upload = new UploadItem(transferId, mimeType, path, acadId, filename,label);
            }
            c.close();
            db.close();
            handler.close();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return upload;
    }


    /**
     * Returns every row in order of transfer_id; that column is TEXT, so "10" sorts before "9".
     */
    public static ArrayList getAllUploads(Context context) {
        ArrayList<UploadItem> uploads = new ArrayList<>();
        UploadsDbHelper handler = new UploadsDbHelper(context);
        SQLiteDatabase db = handler.getReadableDatabase();
        String[] projection = {
                "transfer_id",
                "path",
                "mime_type",
                "filename",
                "acad_id",
                "label"
        };

        String sortOrder =
                "transfer_id" + " ASC";

        Cursor c = db.query(
                "uploads",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );

        while (c.moveToNext()) {
            String path = c.getString(c.getColumnIndexOrThrow("path"));
            String transferId = c.getString(c.getColumnIndexOrThrow("transfer_id"));
            String mimeType = c.getString(c.getColumnIndexOrThrow("mime_type"));
            String acadId = c.getString(c.getColumnIndexOrThrow("acad_id"));
            String filename = c.getString(c.getColumnIndexOrThrow("filename"));
            String label = c.getString(c.getColumnIndexOrThrow("label"));

            // One non-numeric id or acad_id throws here and fails the whole call.
            uploads.add(new UploadItem(transferId, mimeType, path, acadId, filename,label));
        }
        c.close();
        db.close();
        handler.close();
        return uploads;
    }

    public static boolean insertUpload(Context context, int transferId, String mimeType, String path, String filename, int acadId,String label) {
        UploadsDbHelper handler = new UploadsDbHelper(context);
        SQLiteDatabase db = handler.getWritableDatabase();
// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("transfer_id", Integer.toString(transferId));
        values.put("path", path);
        values.put("mime_type", mimeType);
        values.put("acad_id", Integer.toString(acadId));
        values.put("filename", filename);
        values.put("label", label);

// Insert the new row, returning the row id of the new row
        long newRowId = db.insert("uploads", null, values);
        db.close();
        handler.close();
        // SQLiteDatabase.insert returns -1 on failure, so any positive row id counts as success.
        return newRowId > 0;
    }

    public static boolean deleteUpload(Context context, int transferId) {
        boolean deleted = false;
        try {
            // A missing row counts as already deleted and returns true without opening the
            // database for writing.
            UploadItem upload = UploadsDao.findUpload(context, Integer.toString(transferId));
            if (upload == null) return true;
            String id = Integer.toString(transferId);
            UploadsDbHelper handler = new UploadsDbHelper(context);
            SQLiteDatabase db = handler.getWritableDatabase();
// Define 'where' part of query.
            String selection = "transfer_id LIKE ?";
// Specify arguments in placeholder order.
            String[] selectionArgs = {String.valueOf(id)};
// Issue SQL statement.
            int deletedRows = db.delete("uploads", selection, selectionArgs);
            deleted = deletedRows > 0;
            db.close();
            handler.close();
        } catch (Exception e) {
        }
        return deleted;
    }

    static boolean clearAllUploads(Context context) {
        try {
            UploadsDbHelper handler = new UploadsDbHelper(context);
            SQLiteDatabase db = handler.getWritableDatabase();
// Define 'where' part of query.
            String selection = "1";
// Issue SQL statement.
            int deletedRows = db.delete("uploads", selection, null);
            db.close();
            handler.close();
            // Returns false when the table was already empty.
            return deletedRows > 0;
        } catch (Exception e) {
            // A failure is reported as success.
            return true;
        }
    }



}
