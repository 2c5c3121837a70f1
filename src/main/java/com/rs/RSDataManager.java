/*
 * Exposes three SQLite tables through a ContentProvider under authority com.rs.RSDataManager. A
 * static UriMatcher turns each URI into a code: odd for a whole table and even for one row by
 * numeric id. Delete, query and update pick the table from that code and add an _id filter for
 * rows, while insert accepts only the odd codes. The nested helper creates the schema on first
 * database access, and onCreate must run first because it sets the static helper that the data
 * methods use. Writes notify the content resolver, and query cursors watch the requested URI.
 */
package com.rs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Table names appear as literals in the cases of delete, query, update and insert, so renaming a
 * table means changing its CREATE statement and every one of those cases together.
 */
public class RSDataManager extends ContentProvider {
	
	/**
	 * Opens or creates the RSOfflinePlayer.db file at version 1; the framework calls onCreate
	 * once, the first time the file is opened and does not yet exist.
	 */
	public static class OfflineDatabaseHelper extends SQLiteOpenHelper {
		OfflineDatabaseHelper(Context context) {
			super(context, "RSOfflinePlayer.db", null, 1);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table uses _id INTEGER PRIMARY KEY, which aliases SQLite's rowid, so the id
			// that insert returns is the value row URIs match against; the date columns are
			// INTEGER and insert fills them with System.currentTimeMillis.
			db.execSQL("CREATE TABLE offline_attempt_table ("
	                + "_id INTEGER PRIMARY KEY, "
	                + "attemptInfo TEXT, "
	                + "packageId TEXT, "
	                + "registrationId TEXT, "
	                + "configuration TEXT, "
	                + "updateDate INTEGER, "
	                + "userId TEXT"
	                + " );");
			
			// packageSize is declared TEXT, so insert defaults it to an empty string rather than a
			// number.
			db.execSQL("CREATE TABLE offline_package_table ("
	                + "_id INTEGER PRIMARY KEY, "
	                + "packageName TEXT, "
	                + "localPath TEXT, "
	                + "updateDate INTEGER, "
	                + "createDate INTEGER, "
	                + "packageId TEXT, "
	                + "configuration TEXT, "
	                + "packageSize TEXT, "
	                + "downloadedFrom TEXT, "
	                + "initialAttemptInfo TEXT"
	                + " );");
			
			// sentToServer is an INTEGER that insert defaults to 0, and syncDate defaults to the
			// insert time.
			db.execSQL("CREATE TABLE offline_data_table ("
	                + "_id INTEGER PRIMARY KEY, "
	                + "runtimeXml TEXT, "
	                + "packageId TEXT, "
	                + "updateDate INTEGER, "
	                + "userId TEXT, "
	                + "registrationId TEXT, "
	                + "configuration TEXT, "
	                + "sentToServer INTEGER, "
	                + "syncDate INTEGER"
	                + " );");
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}

	/**
	 * Static and assigned only in onCreate, so every data method depends on onCreate having run
	 * first; it is shared by all instances in the process.
	 */
	private static OfflineDatabaseHelper databaseHelper;
	/**
	 * NO_MATCH makes match return -1 for URIs not added below, and every switch sends that to its
	 * throwing default.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Identity maps from requested column names to table columns; query hands one to
	 * SQLiteQueryBuilder, which uses all its values when projection is null and rejects a
	 * requested column it does not list.
	 */
	private static HashMap attemptInfoProjectionMap;
	private static HashMap packageProjectionMap;
	private static HashMap dataProjectionMap;
	static{

		// Codes pair up by table: 1/2 attempt info, 3/4 packages, 5/6 data. The # wildcard matches
		// only a numeric segment, so for even codes getPathSegments().get(1) is the digit string
		// after the table name, e.g. 7 for offlineData/7.
		uriMatcher.addURI("com.rs.RSDataManager", "offlineAttemptInfo", 1);
        uriMatcher.addURI("com.rs.RSDataManager", "offlineAttemptInfo/#", 2);
        uriMatcher.addURI("com.rs.RSDataManager", "offlinePackage", 3);
        uriMatcher.addURI("com.rs.RSDataManager", "offlinePackage/#", 4);
        uriMatcher.addURI("com.rs.RSDataManager", "offlineData", 5);
        uriMatcher.addURI("com.rs.RSDataManager", "offlineData/#", 6);
        
        // Every column of the table must be listed here for query to return it; a column added to
        // a CREATE statement but not to its map cannot be selected.
        attemptInfoProjectionMap = new HashMap();
        attemptInfoProjectionMap.put(OfflineAttemptInfoColumns._ID, OfflineAttemptInfoColumns._ID);
        attemptInfoProjectionMap.put("attemptInfo", "attemptInfo");
        attemptInfoProjectionMap.put("packageId", "packageId");
        attemptInfoProjectionMap.put("registrationId", "registrationId");
        attemptInfoProjectionMap.put("configuration", "configuration");
        attemptInfoProjectionMap.put("updateDate", "updateDate");
        attemptInfoProjectionMap.put("userId", "userId");

        packageProjectionMap = new HashMap();
        packageProjectionMap.put(OfflinePackageColumns._ID, OfflinePackageColumns._ID);
        packageProjectionMap.put("packageName", "packageName");
        packageProjectionMap.put("localPath", "localPath");
        packageProjectionMap.put("updateDate", "updateDate");
        packageProjectionMap.put("createDate", "createDate");
        packageProjectionMap.put("packageId", "packageId");
        packageProjectionMap.put("configuration", "configuration");
        packageProjectionMap.put("packageSize", "packageSize");
        packageProjectionMap.put("downloadedFrom", "downloadedFrom");  
        packageProjectionMap.put("initialAttemptInfo", "initialAttemptInfo");  
        
        dataProjectionMap = new HashMap();
        dataProjectionMap.put(OfflineDataColumns._ID, OfflineDataColumns._ID);
        dataProjectionMap.put("runtimeXml", "runtimeXml");
        dataProjectionMap.put("packageId", "packageId");
        dataProjectionMap.put("updateDate", "updateDate");
        dataProjectionMap.put("userId", "userId");
        dataProjectionMap.put("registrationId", "registrationId");
        dataProjectionMap.put("configuration", "configuration");
        dataProjectionMap.put("sentToServer", "sentToServer");
        dataProjectionMap.put("syncDate", "syncDate");
        
		
	}
	
	/**
	 * Deletes from the table the URI names and returns the row count. For row URIs the id is
	 * joined with the caller's clause, e.g. offlineData/7 with where sentToServer=1 becomes _id=7
	 * AND (sentToServer=1). The parentheses keep an OR in where from widening the match past that
	 * row. A collection URI with a null where removes every row of the table.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		 SQLiteDatabase db = databaseHelper.getWritableDatabase();
         int count;
         switch (uriMatcher.match(uri)) 
         {
         	case 1:
         		 count = db.delete("offline_attempt_table", where, whereArgs);
                break;
             case 2:
                 String attemptRowId = uri.getPathSegments().get(1);
                 count = db.delete("offline_attempt_table", OfflineAttemptInfoColumns._ID + "=" + attemptRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
         	case 3:
         		 count = db.delete("offline_package_table", where, whereArgs);
                break;
             case 4:
                 String packageRowId = uri.getPathSegments().get(1);
                 count = db.delete("offline_package_table", OfflinePackageColumns._ID + "=" + packageRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
         	case 5:
         		 count = db.delete("offline_data_table", where, whereArgs);
                break;
             case 6:
                 String dataRowId = uri.getPathSegments().get(1);
                 count = db.delete("offline_data_table", OfflineDataColumns._ID + "=" + dataRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
             default:
	        	throw new IllegalArgumentException("Unknown URI " + uri);
         }
         // Reached only on a matched URI, since the default throws first; observers of the request
         // URI are told even when count is 0.
         getContext().getContentResolver().notifyChange(uri, null);
         return count;
	}

	/**
	 * Odd codes return the collection type string and even codes the item type; an unknown URI
	 * throws rather than returning null.
	 */
	@Override
	public String getType(Uri uri) {
		 switch (uriMatcher.match(uri)) {
		 	case 1:
		 		return "com.rs.RSDataManager/OfflineAttemptInfo";
		 	case 2:
		 		return "com.rs.RSDataManager.item/OfflineAttemptInfo";
         	case 3:
	            return "com.rs.RSDataManager/OfflinePackage";
         	case 4:
	            return "com.rs.RSDataManager.item/OfflinePackage";
         	case 5:
	            return "com.rs.RSDataManager/OfflineData";
         	case 6:
	            return "com.rs.RSDataManager.item/OfflineData";
         	default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
		 }
	}

	/**
	 * Accepts only the three collection URIs; a row URI or unknown URI falls through every branch
	 * to the SQLException at the end, as does a failed insert. Each branch copies the caller's
	 * values, fills any missing column with a default, inserts, and returns the new row's URI
	 * built from the matching contentUri, e.g. offlinePackage/12 for row 12.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		 if (uriMatcher.match(uri) == 1)
         {
             ContentValues values;
             if (initialValues != null) {
                 // Copying leaves the caller's ContentValues unchanged by the defaults added
                 // below; null input starts from an empty set.
                 values = new ContentValues(initialValues);
             } else {
                 values = new ContentValues();
             }
             // Read once, so every date defaulted in this insert gets the same millisecond value.
             Long now = System.currentTimeMillis();
             // Missing text columns become empty strings rather than NULL; a key the caller set,
             // even to null, is kept because containsKey is true for it.
             if (values.containsKey("attemptInfo") == false) {
                 values.put("attemptInfo", "");
             }
             if (values.containsKey("packageId") == false) {
                 values.put("packageId", "");
             }
             if (values.containsKey("registrationId") == false) {
                 values.put("registrationId", "");
             }
             if (values.containsKey("configuration") == false) {
                 values.put("configuration", "");
             }
             if (values.containsKey("updateDate") == false) {
                 values.put("updateDate", now);
             }
             if (values.containsKey("userId") == false) {
                 values.put("userId", "");
             }
             SQLiteDatabase db = databaseHelper.getWritableDatabase();
             long rowID = db.insert("offline_attempt_table", "userId", values);
             // insert returns -1 on failure, which skips this branch and ends in the SQLException;
             // otherwise rowID is the new _id.
             if (rowID > 0)
             {
                 Uri resultUri = ContentUris.withAppendedId(OfflineAttemptInfoColumns.contentUri, rowID);
                 // Observers are notified on the new row's URI, not on the collection URI the
                 // caller passed.
                 getContext().getContentResolver().notifyChange(resultUri, null);
                 return resultUri;
             }
         }
		 else if(uriMatcher.match(uri) == 3)
		 {
             ContentValues values;
             if (initialValues != null) {
                 values = new ContentValues(initialValues);
             } else {
                 values = new ContentValues();
             }
             // One timestamp is shared by updateDate and createDate, so a new package row given
             // neither has them equal.
             Long now = System.currentTimeMillis();
             if (values.containsKey("packageName") == false) {
                 values.put("packageName", "");
             }
             if (values.containsKey("localPath") == false) {
                 values.put("localPath", "");
             }
             if (values.containsKey("updateDate") == false) {
                 values.put("updateDate", now);
             }
             if (values.containsKey("createDate") == false) {
                 values.put("createDate", now);
             }
             if (values.containsKey("packageId") == false) {
                 values.put("packageId", "");
             }
             if (values.containsKey("configuration") == false) {
                 values.put("configuration", "");
             }
             if (values.containsKey("packageSize") == false) {
                 values.put("packageSize", "");
             }
             if (values.containsKey("downloadedFrom") == false) {
                 values.put("downloadedFrom", "");
             }
             if (values.containsKey("initialAttemptInfo") == false) {
                 values.put("initialAttemptInfo", "");
             }
             SQLiteDatabase db = databaseHelper.getWritableDatabase();
             long rowID = db.insert("offline_package_table", "packageSize", values);
             if (rowID > 0)
             {
                 Uri resultUri = ContentUris.withAppendedId(OfflinePackageColumns.contentUri, rowID);
                 getContext().getContentResolver().notifyChange(resultUri, null);
                 return resultUri;
             }
         }
		 else if(uriMatcher.match(uri) == 5)
		 {
             ContentValues values;
             if (initialValues != null) {
                 values = new ContentValues(initialValues);
             } else {
                 values = new ContentValues();
             }
             // updateDate and syncDate both default to this one value.
             Long now = System.currentTimeMillis();
             if (values.containsKey("runtimeXml") == false) {
                 values.put("runtimeXml", "");
             }
             if (values.containsKey("packageId") == false) {
                 values.put("packageId", "");
             }
             if (values.containsKey("updateDate") == false) {
                 values.put("updateDate", now);
             }
             if (values.containsKey("userId") == false) {
                 values.put("userId", "");
             }
             if (values.containsKey("registrationId") == false) {
                 values.put("registrationId", "");
             }
             if (values.containsKey("configuration") == false) {
                 values.put("configuration", "");
             }
             if (values.containsKey("sentToServer") == false) {
                 // Unlike the text columns, sentToServer defaults to the number 0.
                 values.put("sentToServer", 0);
             }
             if (values.containsKey("syncDate") == false) {
                 values.put("syncDate", now);
             }
             SQLiteDatabase db = databaseHelper.getWritableDatabase();
             long rowID = db.insert("offline_data_table", "syncDate", values);
             if (rowID > 0)
             {
                 Uri resultUri = ContentUris.withAppendedId(OfflineDataColumns.contentUri, rowID);
                 getContext().getContentResolver().notifyChange(resultUri, null);
                 return resultUri;
             }
         }

         // Reached for unmatched URIs, row URIs and inserts whose rowID was not positive.
         throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Constructing the helper does not open the database; the file and tables are created on the
	 * first getWritableDatabase or getReadableDatabase call. Returning true reports the provider
	 * as loaded.
	 */
	@Override
	public boolean onCreate() {
		databaseHelper = new OfflineDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Builds the query from the URI code: table and projection map for every code, plus an _id
	 * condition for row URIs. selection and selectionArgs go to the builder unchanged.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Strict mode makes the builder refuse projection columns outside the map instead of
        // passing aliased ones through.
        qb.setStrict(true);

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("offline_attempt_table");
                qb.setProjectionMap(attemptInfoProjectionMap);
                break;
            case 2:
                qb.setTables("offline_attempt_table");
                qb.setProjectionMap(attemptInfoProjectionMap);
                // appendWhere text is combined with selection using AND, so offlineAttemptInfo/4
                // restricts any caller selection to row 4.
                qb.appendWhere(OfflineAttemptInfoColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case 3:
            	qb.setTables("offline_package_table");
                qb.setProjectionMap(packageProjectionMap);
                break;
            case 4:
            	qb.setTables("offline_package_table");
                qb.setProjectionMap(packageProjectionMap);
                qb.appendWhere(OfflinePackageColumns._ID + "=" + uri.getPathSegments().get(1));
                break;
            case 5:
            	qb.setTables("offline_data_table");
                qb.setProjectionMap(dataProjectionMap);
                break;
            case 6:
            	qb.setTables("offline_data_table");
                qb.setProjectionMap(dataProjectionMap);
                qb.appendWhere(OfflineDataColumns._ID + "=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // All three tables have updateDate, so the newest-first default is valid for every code; a
        // caller's sortOrder replaces it entirely.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "updateDate DESC";
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Grouping and having are not used; the builder expands a null projection to every mapped
        // column.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
	}

	/**
	 * Applies values unchanged to the rows the URI selects, joining the id and where as delete
	 * does, and returns the count. Unlike insert, it fills no defaults and does not touch
	 * updateDate, so a caller wanting a new updateDate must put it in values.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		 SQLiteDatabase db = databaseHelper.getWritableDatabase();
         int count;
         switch (uriMatcher.match(uri)) 
         {
         	case 1:
         		 count = db.update("offline_attempt_table", values, where, whereArgs);
                break;
             case 2:
                 String attemptRowId = uri.getPathSegments().get(1);
                 count = db.update("offline_attempt_table", values, OfflineAttemptInfoColumns._ID + "=" + attemptRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
         	case 3:
         		 count = db.update("offline_package_table", values, where, whereArgs);
                break;
             case 4:
                 String packageRowId = uri.getPathSegments().get(1);
                 count = db.update("offline_package_table", values, OfflinePackageColumns._ID + "=" + packageRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
         	case 5:
         		 count = db.update("offline_data_table", values, where, whereArgs);
                break;
             case 6:
                 String dataRowId = uri.getPathSegments().get(1);
                 count = db.update("offline_data_table", values, OfflineDataColumns._ID + "=" + dataRowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                 break;
             default:
	        	throw new IllegalArgumentException("Unknown URI " + uri);
         }
         // Notifies on the request URI, whether it named a row or a whole table.
         getContext().getContentResolver().notifyChange(uri, null);
         return count;
	}	
}
