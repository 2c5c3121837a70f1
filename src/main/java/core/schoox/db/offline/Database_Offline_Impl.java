/*
 * Defines the on-device SQLite schema and opens it through Room. The schema has ten tables:
 * academies, courses, lectures, downloads, subtitles, and pending sync records for lecture
 * progress, exam answers, submissions, time spent and coaching form answers. Room calls
 * createOpenHelper when the database is first opened; the RoomOpenHelper delegate creates, drops
 * or validates the tables and forwards lifecycle events to the registered callbacks.
 * createInvalidationTracker names the same tables so that observers learn when rows change, and
 * clearAllTables empties them. getOfflineDao lazily hands out one ExamDataSource per database
 * instance. The table list is repeated in createAllTables, dropAllTables, clearAllTables,
 * createInvalidationTracker and onValidateSchema, so a change to one must be made in all of them.
 */
package core.schoox.db.offline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.data.local.ExamDataSource;
import app.data.local.LearningDao;

/**
 * Implementation of Offline database class
 */
public final class Database_Offline_Impl extends Database_Offline {
    /**
     * Lazily created data access object. It is volatile so that a thread reading a non-null value
     * also sees the fully constructed LearningDao published by the locked block below.
     */
    private volatile ExamDataSource offlineDao;

    /**
     * Double-checked locking. The unlocked read serves every call after the first, and the second
     * null check inside the lock stops two threads that both saw null from building two separate
     * LearningDao instances for this database.
     */
    @Override
    public ExamDataSource getOfflineDao() {
        if (this.offlineDao != null) {
            return this.offlineDao;
        }
        synchronized (this) {
            if (this.offlineDao == null) {
                this.offlineDao = new LearningDao(this);
            }
            return this.offlineDao;
        }
    }

    /**
     * Deletes every row of all ten tables and then shrinks the file. It must run off the main
     * thread: assertNotMainThread throws there unless the database builder allowed main-thread
     * queries.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // The writable connection is fetched before the transaction begins so that the same handle
        // can run the checkpoint and VACUUM after the transaction ends.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes share one transaction. If any statement throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back, so no table is left partly cleared.
            super.beginTransaction();
            // Every foreign-key set in onValidateSchema is empty, so the schema declares no
            // foreign keys and the order of these deletes has no effect on the result.
            _db.execSQL("DELETE FROM `academies`");
            _db.execSQL("DELETE FROM `courses`");
            _db.execSQL("DELETE FROM `lectures`");
            _db.execSQL("DELETE FROM `lectureDownloads`");
            _db.execSQL("DELETE FROM `lectureSync`");
            _db.execSQL("DELETE FROM `videoSubtitles`");
            _db.execSQL("DELETE FROM `examAnswerSync`");
            _db.execSQL("DELETE FROM `examSubmissionsSync`");
            _db.execSQL("DELETE FROM `examTimeSpentSync`");
            _db.execSQL("DELETE FROM `coachingFormAnswerSync`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside an open transaction. If the caller had already opened
            // an outer transaction, endTransaction above closes only the inner level and the
            // connection is still in a transaction, so VACUUM is skipped instead of failing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Registers the ten table names with the invalidation tracker, which notifies a table's
     * observers when a write touches that table. Both maps are empty because the schema has no FTS
     * shadow tables and no views. A table left out of this list can still be written, but its
     * observers would never be told.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "academies", "courses", "lectures", "lectureDownloads", "lectureSync", "videoSubtitles", "examAnswerSync", "examSubmissionsSync", "examTimeSpentSync", "coachingFormAnswerSync");
    }

    /**
     * Builds the open helper that Room uses for the database file. The delegate's version 9 is the
     * schema version. RoomOpenHelper compares it with the version stored in the file; on a
     * mismatch it runs migrations and then onValidateSchema, or drops and recreates the tables
     * when destructive migration applies.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `academies` (`id` INTEGER NOT NULL, `name` TEXT, `logo` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `courses` (`id` INTEGER NOT NULL, `academyId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `imageURL` TEXT, `fastForwardAllowed` INTEGER NOT NULL, `managed` INTEGER NOT NULL, PRIMARY KEY(`id`, `academyId`, `userId`))");
                // Each key column gets its own single-column index. The composite primary key
                // index helps only lookups that start with id, so filtering courses by userId
                // alone relies on index_courses_userId.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_id` ON `courses` (`id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_academyId` ON `courses` (`academyId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_courses_userId` ON `courses` (`userId`)");
                // lectures is keyed by (id, courseId, userId). The scorm columns come first in the
                // column list but are nullable TEXT and are not part of the key, so column order
                // need not follow key order.
                db.execSQL("CREATE TABLE IF NOT EXISTS `lectures` (`scormRegistrationId` TEXT, `scormPackageId` TEXT, `id` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `imageURL` TEXT, `fileType` TEXT, `duration` REAL NOT NULL, `index` INTEGER NOT NULL, `time` REAL NOT NULL, `fileSize` TEXT, `progress` INTEGER NOT NULL, `pageNumber` INTEGER NOT NULL, `page` INTEGER NOT NULL, `disabled` INTEGER NOT NULL, `expired` INTEGER NOT NULL, `downloadedDate` INTEGER NOT NULL, `hasDownloadedSubtitles` INTEGER NOT NULL, PRIMARY KEY(`id`, `courseId`, `userId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_id` ON `lectures` (`id`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_courseId` ON `lectures` (`courseId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectures_userId` ON `lectures` (`userId`)");
                // lectureDownloads holds one row per lecture and user. s3Hash also gets its own
                // non-unique index, so rows can be found by that value even though it is nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS `lectureDownloads` (`lectureId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `s3Hash` TEXT, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `transferId` INTEGER NOT NULL, PRIMARY KEY(`lectureId`, `userId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_lectureId` ON `lectureDownloads` (`lectureId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_userId` ON `lectureDownloads` (`userId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureDownloads_s3Hash` ON `lectureDownloads` (`s3Hash`)");
                // lectureSync uses the same three-part key as lectures, so there is at most one
                // pending sync row per lecture, course and user. Its progress column is REAL here
                // but INTEGER in lectures, and each table is validated against its own
                // declaration.
                db.execSQL("CREATE TABLE IF NOT EXISTS `lectureSync` (`state` INTEGER NOT NULL, `type` TEXT, `lectureId` INTEGER NOT NULL, `courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `additionalViewCount` INTEGER NOT NULL, `progress` REAL NOT NULL, `page` INTEGER NOT NULL, `totalPages` INTEGER NOT NULL, `lastAttempt` INTEGER NOT NULL, `currentTime` REAL NOT NULL, `additionalRealTime` REAL NOT NULL, `extraData` TEXT, `isScormSynced` INTEGER NOT NULL, `registrationId` TEXT, PRIMARY KEY(`lectureId`, `courseId`, `userId`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_lectureId` ON `lectureSync` (`lectureId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_courseId` ON `lectureSync` (`courseId`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_lectureSync_userId` ON `lectureSync` (`userId`)");
                // filename and path form the key and are declared NOT NULL. SQLite would otherwise
                // accept NULL in non-integer primary key columns, and rows with NULL keys would
                // not collide with each other.
                db.execSQL("CREATE TABLE IF NOT EXISTS `videoSubtitles` (`bucket` TEXT, `filename` TEXT NOT NULL, `language` TEXT, `languageCode` TEXT, `path` TEXT NOT NULL, PRIMARY KEY(`filename`, `path`))");
                // The exam sync tables list userId first among their columns but last in their
                // PRIMARY KEY clause. onValidateSchema follows the key order, not the column
                // order.
                db.execSQL("CREATE TABLE IF NOT EXISTS `examAnswerSync` (`userId` INTEGER NOT NULL, `attemptId` INTEGER NOT NULL, `answerAsArray` TEXT, `answerAsNumber` INTEGER NOT NULL, `answerAsString` TEXT, `examId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `points` INTEGER NOT NULL, `questionId` INTEGER NOT NULL, `questionType` INTEGER NOT NULL, `realStatus` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `spendTime` INTEGER NOT NULL, PRIMARY KEY(`attemptId`, `examId`, `questionId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `examSubmissionsSync` (`userId` INTEGER NOT NULL, `attemptId` INTEGER NOT NULL, `endDate` TEXT, `examId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `lastQuestionId` INTEGER NOT NULL, `maxQuestionId` INTEGER NOT NULL, `progress` TEXT, `timeSpent` INTEGER NOT NULL, `userAttemptScore` REAL NOT NULL, PRIMARY KEY(`attemptId`, `examId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `examTimeSpentSync` (`userId` INTEGER NOT NULL, `attemptId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, `timeSpent` INTEGER NOT NULL, PRIMARY KEY(`attemptId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `coachingFormAnswerSync` (`userId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `academyId` INTEGER NOT NULL, `formItemClosedEnded` INTEGER NOT NULL, `formItemId` INTEGER NOT NULL, `formItemOpenEnded` TEXT, `formItemState` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL, PRIMARY KEY(`sessionId`, `academyId`, `formItemId`, `userId`))");
                // room_master_table stores a single row whose identity_hash RoomOpenHelper reads
                // on later opens and compares with the hashes passed to its constructor. The
                // literal written here must stay equal to the first of those arguments, or opening
                // an existing file fails Room's identity check.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6e23ae947595651305be167e2e0307ae')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `academies`");
                db.execSQL("DROP TABLE IF EXISTS `courses`");
                db.execSQL("DROP TABLE IF EXISTS `lectures`");
                db.execSQL("DROP TABLE IF EXISTS `lectureDownloads`");
                db.execSQL("DROP TABLE IF EXISTS `lectureSync`");
                db.execSQL("DROP TABLE IF EXISTS `videoSubtitles`");
                db.execSQL("DROP TABLE IF EXISTS `examAnswerSync`");
                db.execSQL("DROP TABLE IF EXISTS `examSubmissionsSync`");
                db.execSQL("DROP TABLE IF EXISTS `examTimeSpentSync`");
                db.execSQL("DROP TABLE IF EXISTS `coachingFormAnswerSync`");
                // mCallbacks holds the RoomDatabase.Callback list supplied when the database was
                // built. It can be null when none were added, which is why every loop here is
                // guarded.
                List list = Database_Offline_Impl.this.mCallbacks;
                if (list != null) {
                    for (Object next : list) {
                        ((RoomDatabase.Callback) next).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List list = Database_Offline_Impl.this.mCallbacks;
                if (list != null) {
                    for (Object next : list) {
                        ((RoomDatabase.Callback) next).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                Database_Offline_Impl.this.mDatabase = db;
                Database_Offline_Impl.this.internalInitInvalidationTracker(db);
                List list = Database_Offline_Impl.this.mCallbacks;
                if (list != null) {
                    for (Object next : list) {
                        ((RoomDatabase.Callback) next).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // After migrations, drops any Room FTS content-sync triggers present in the file.
                // This schema registers no FTS shadow tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap _columnsAcademy = new HashMap(3);
                // Column arguments start with name, SQL type, NOT NULL, and position in the
                // primary key. The position is 1-based and 0 when the column is not part of the
                // key. id is the only key column here, so its position is 1; name and logo are
                // nullable with position 0.
                _columnsAcademy.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                _columnsAcademy.put("name", new TableInfo.Column("name", "TEXT", false, 0, (String) null, 1));
                _columnsAcademy.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, (String) null, 1));
                HashSet _foreignKeysAcademy = new HashSet(0);
                HashSet _indicesAcademy = new HashSet(0);
                TableInfo _infoAcademy = new TableInfo("academies", _columnsAcademy, _foreignKeysAcademy, _indicesAcademy);
                // TableInfo.read describes the live table from the open database. If the table is
                // missing, the description has no columns and cannot equal the expected one.
                TableInfo _existingAcademy = TableInfo.read(db, "academies");
                if (!_infoAcademy.equals(_existingAcademy)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found descriptions, so the differing column or index can be spotted side
                    // by side.
                    return new RoomOpenHelper.ValidationResult(false, "academies(core.schoox.db.offline.R_Academy).\n Expected:\n" + _infoAcademy + "\n Found:\n" + _existingAcademy);
                }
                // The three key columns get positions 1 to 3 in PRIMARY KEY order and every other
                // column gets 0. fastForwardAllowed and managed are INTEGER NOT NULL, so a
                // nullable column of that name on disk makes equals fail.
                HashMap _columnsCourse = new HashMap(7);
                _columnsCourse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                _columnsCourse.put("academyId", new TableInfo.Column("academyId", "INTEGER", true, 2, (String) null, 1));
                _columnsCourse.put("userId", new TableInfo.Column("userId", "INTEGER", true, 3, (String) null, 1));
                _columnsCourse.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
                _columnsCourse.put("imageURL", new TableInfo.Column("imageURL", "TEXT", false, 0, (String) null, 1));
                _columnsCourse.put("fastForwardAllowed", new TableInfo.Column("fastForwardAllowed", "INTEGER", true, 0, (String) null, 1));
                _columnsCourse.put("managed", new TableInfo.Column("managed", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysCourse = new HashSet(0);
                HashSet _indicesCourse = new HashSet(3);
                // Index entries give the name, uniqueness (false for all of them) and the column
                // list. They must match the CREATE INDEX statements in createAllTables: renaming
                // an index in one place but not the other fails validation.
                _indicesCourse.add(new TableInfo.Index("index_courses_id", false, Arrays.asList(new String[]{"id"})));
                _indicesCourse.add(new TableInfo.Index("index_courses_academyId", false, Arrays.asList(new String[]{"academyId"})));
                _indicesCourse.add(new TableInfo.Index("index_courses_userId", false, Arrays.asList(new String[]{"userId"})));
                TableInfo _infoCourse = new TableInfo("courses", _columnsCourse, _foreignKeysCourse, _indicesCourse);
                TableInfo _existingCourse = TableInfo.read(db, "courses");
                if (!_infoCourse.equals(_existingCourse)) {
                    return new RoomOpenHelper.ValidationResult(false, "courses(core.schoox.db.offline.R_Course).\n Expected:\n" + _infoCourse + "\n Found:\n" + _existingCourse);
                }
                // Twenty expected columns, matching the twenty in the lectures CREATE TABLE.
                // Adding a column to one without the other makes the column maps differ.
                HashMap _columnsLecture = new HashMap(20);
                _columnsLecture.put("scormRegistrationId", new TableInfo.Column("scormRegistrationId", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("scormPackageId", new TableInfo.Column("scormPackageId", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String) null, 1));
                _columnsLecture.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 2, (String) null, 1));
                _columnsLecture.put("userId", new TableInfo.Column("userId", "INTEGER", true, 3, (String) null, 1));
                _columnsLecture.put("title", new TableInfo.Column("title", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("type", new TableInfo.Column("type", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("imageURL", new TableInfo.Column("imageURL", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("fileType", new TableInfo.Column("fileType", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("duration", new TableInfo.Column("duration", "REAL", true, 0, (String) null, 1));
                _columnsLecture.put("index", new TableInfo.Column("index", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("time", new TableInfo.Column("time", "REAL", true, 0, (String) null, 1));
                _columnsLecture.put("fileSize", new TableInfo.Column("fileSize", "TEXT", false, 0, (String) null, 1));
                _columnsLecture.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("pageNumber", new TableInfo.Column("pageNumber", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("page", new TableInfo.Column("page", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("disabled", new TableInfo.Column("disabled", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("expired", new TableInfo.Column("expired", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("downloadedDate", new TableInfo.Column("downloadedDate", "INTEGER", true, 0, (String) null, 1));
                _columnsLecture.put("hasDownloadedSubtitles", new TableInfo.Column("hasDownloadedSubtitles", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysLecture = new HashSet(0);
                HashSet _indicesLecture = new HashSet(3);
                _indicesLecture.add(new TableInfo.Index("index_lectures_id", false, Arrays.asList(new String[]{"id"})));
                _indicesLecture.add(new TableInfo.Index("index_lectures_courseId", false, Arrays.asList(new String[]{"courseId"})));
                _indicesLecture.add(new TableInfo.Index("index_lectures_userId", false, Arrays.asList(new String[]{"userId"})));
                TableInfo _infoLecture = new TableInfo("lectures", _columnsLecture, _foreignKeysLecture, _indicesLecture);
                TableInfo _existingLecture = TableInfo.read(db, "lectures");
                if (!_infoLecture.equals(_existingLecture)) {
                    return new RoomOpenHelper.ValidationResult(false, "lectures(core.schoox.db.offline.R_Lecture).\n Expected:\n" + _infoLecture + "\n Found:\n" + _existingLecture);
                }
                // Here fileSize is INTEGER NOT NULL, while lectures.fileSize is nullable TEXT.
                // Each check must copy its own table's declaration, not a column with the same
                // name from another table.
                HashMap _columnsLectureDownload = new HashMap(7);
                _columnsLectureDownload.put("lectureId", new TableInfo.Column("lectureId", "INTEGER", true, 1, (String) null, 1));
                _columnsLectureDownload.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, (String) null, 1));
                _columnsLectureDownload.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureDownload.put("s3Hash", new TableInfo.Column("s3Hash", "TEXT", false, 0, (String) null, 1));
                _columnsLectureDownload.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, (String) null, 1));
                _columnsLectureDownload.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureDownload.put("transferId", new TableInfo.Column("transferId", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysLectureDownload = new HashSet(0);
                HashSet _indicesLectureDownload = new HashSet(3);
                _indicesLectureDownload.add(new TableInfo.Index("index_lectureDownloads_lectureId", false, Arrays.asList(new String[]{"lectureId"})));
                _indicesLectureDownload.add(new TableInfo.Index("index_lectureDownloads_userId", false, Arrays.asList(new String[]{"userId"})));
                _indicesLectureDownload.add(new TableInfo.Index("index_lectureDownloads_s3Hash", false, Arrays.asList(new String[]{"s3Hash"})));
                TableInfo _infoLectureDownload = new TableInfo("lectureDownloads", _columnsLectureDownload, _foreignKeysLectureDownload, _indicesLectureDownload);
                TableInfo _existingLectureDownload = TableInfo.read(db, "lectureDownloads");
                if (!_infoLectureDownload.equals(_existingLectureDownload)) {
                    return new RoomOpenHelper.ValidationResult(false, "lectureDownloads(core.schoox.db.offline.R_LectureDownload).\n Expected:\n" + _infoLectureDownload + "\n Found:\n" + _existingLectureDownload);
                }
                // progress, currentTime and additionalRealTime are expected as REAL. Declaring any
                // of them INTEGER here would not match the table created with REAL.
                HashMap _columnsLectureSync = new HashMap(15);
                _columnsLectureSync.put("state", new TableInfo.Column("state", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("type", new TableInfo.Column("type", "TEXT", false, 0, (String) null, 1));
                _columnsLectureSync.put("lectureId", new TableInfo.Column("lectureId", "INTEGER", true, 1, (String) null, 1));
                _columnsLectureSync.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 2, (String) null, 1));
                _columnsLectureSync.put("userId", new TableInfo.Column("userId", "INTEGER", true, 3, (String) null, 1));
                _columnsLectureSync.put("additionalViewCount", new TableInfo.Column("additionalViewCount", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("progress", new TableInfo.Column("progress", "REAL", true, 0, (String) null, 1));
                _columnsLectureSync.put("page", new TableInfo.Column("page", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("totalPages", new TableInfo.Column("totalPages", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("lastAttempt", new TableInfo.Column("lastAttempt", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("currentTime", new TableInfo.Column("currentTime", "REAL", true, 0, (String) null, 1));
                _columnsLectureSync.put("additionalRealTime", new TableInfo.Column("additionalRealTime", "REAL", true, 0, (String) null, 1));
                _columnsLectureSync.put("extraData", new TableInfo.Column("extraData", "TEXT", false, 0, (String) null, 1));
                _columnsLectureSync.put("isScormSynced", new TableInfo.Column("isScormSynced", "INTEGER", true, 0, (String) null, 1));
                _columnsLectureSync.put("registrationId", new TableInfo.Column("registrationId", "TEXT", false, 0, (String) null, 1));
                HashSet _foreignKeysLectureSync = new HashSet(0);
                HashSet _indicesLectureSync = new HashSet(3);
                _indicesLectureSync.add(new TableInfo.Index("index_lectureSync_lectureId", false, Arrays.asList(new String[]{"lectureId"})));
                _indicesLectureSync.add(new TableInfo.Index("index_lectureSync_courseId", false, Arrays.asList(new String[]{"courseId"})));
                _indicesLectureSync.add(new TableInfo.Index("index_lectureSync_userId", false, Arrays.asList(new String[]{"userId"})));
                TableInfo _infoLectureSync = new TableInfo("lectureSync", _columnsLectureSync, _foreignKeysLectureSync, _indicesLectureSync);
                TableInfo _existingLectureSync = TableInfo.read(db, "lectureSync");
                if (!_infoLectureSync.equals(_existingLectureSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "lectureSync(core.schoox.db.offline.R_LectureSync).\n Expected:\n" + _infoLectureSync + "\n Found:\n" + _existingLectureSync);
                }
                // filename and path are the key columns in that order, positions 1 and 2, and they
                // are the only NOT NULL columns of this table.
                HashMap _columnsVideoSubtitle = new HashMap(5);
                _columnsVideoSubtitle.put("bucket", new TableInfo.Column("bucket", "TEXT", false, 0, (String) null, 1));
                _columnsVideoSubtitle.put("filename", new TableInfo.Column("filename", "TEXT", true, 1, (String) null, 1));
                _columnsVideoSubtitle.put("language", new TableInfo.Column("language", "TEXT", false, 0, (String) null, 1));
                _columnsVideoSubtitle.put("languageCode", new TableInfo.Column("languageCode", "TEXT", false, 0, (String) null, 1));
                _columnsVideoSubtitle.put("path", new TableInfo.Column("path", "TEXT", true, 2, (String) null, 1));
                HashSet _foreignKeysVideoSubtitle = new HashSet(0);
                HashSet _indicesVideoSubtitle = new HashSet(0);
                TableInfo _infoVideoSubtitle = new TableInfo("videoSubtitles", _columnsVideoSubtitle, _foreignKeysVideoSubtitle, _indicesVideoSubtitle);
                TableInfo _existingVideoSubtitle = TableInfo.read(db, "videoSubtitles");
                if (!_infoVideoSubtitle.equals(_existingVideoSubtitle)) {
                    return new RoomOpenHelper.ValidationResult(false, "videoSubtitles(core.schoox.db.offline.R_VideoSubtitle).\n Expected:\n" + _infoVideoSubtitle + "\n Found:\n" + _existingVideoSubtitle);
                }
                HashMap _columnsExamAnswerSync = new HashMap(14);
                // Worked example of key positions: in PRIMARY KEY(attemptId, examId, questionId,
                // userId), userId comes fourth, so it gets 4 even though it is the first column
                // put in the map.
                _columnsExamAnswerSync.put("userId", new TableInfo.Column("userId", "INTEGER", true, 4, (String) null, 1));
                _columnsExamAnswerSync.put("attemptId", new TableInfo.Column("attemptId", "INTEGER", true, 1, (String) null, 1));
                _columnsExamAnswerSync.put("answerAsArray", new TableInfo.Column("answerAsArray", "TEXT", false, 0, (String) null, 1));
                _columnsExamAnswerSync.put("answerAsNumber", new TableInfo.Column("answerAsNumber", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("answerAsString", new TableInfo.Column("answerAsString", "TEXT", false, 0, (String) null, 1));
                _columnsExamAnswerSync.put("examId", new TableInfo.Column("examId", "INTEGER", true, 2, (String) null, 1));
                _columnsExamAnswerSync.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("points", new TableInfo.Column("points", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("questionId", new TableInfo.Column("questionId", "INTEGER", true, 3, (String) null, 1));
                _columnsExamAnswerSync.put("questionType", new TableInfo.Column("questionType", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("realStatus", new TableInfo.Column("realStatus", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("status", new TableInfo.Column("status", "INTEGER", true, 0, (String) null, 1));
                _columnsExamAnswerSync.put("spendTime", new TableInfo.Column("spendTime", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysExamAnswerSync = new HashSet(0);
                HashSet _indicesExamAnswerSync = new HashSet(0);
                TableInfo _infoExamAnswerSync = new TableInfo("examAnswerSync", _columnsExamAnswerSync, _foreignKeysExamAnswerSync, _indicesExamAnswerSync);
                TableInfo _existingExamAnswerSync = TableInfo.read(db, "examAnswerSync");
                if (!_infoExamAnswerSync.equals(_existingExamAnswerSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "examAnswerSync(core.schoox.db.offline.R_ExamAnswerSync).\n Expected:\n" + _infoExamAnswerSync + "\n Found:\n" + _existingExamAnswerSync);
                }
                HashMap _columnsExamSubmissionsSync = new HashMap(10);
                // The same pattern with a three-column key: attemptId is 1, examId is 2 and userId
                // is 3.
                _columnsExamSubmissionsSync.put("userId", new TableInfo.Column("userId", "INTEGER", true, 3, (String) null, 1));
                _columnsExamSubmissionsSync.put("attemptId", new TableInfo.Column("attemptId", "INTEGER", true, 1, (String) null, 1));
                _columnsExamSubmissionsSync.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("examId", new TableInfo.Column("examId", "INTEGER", true, 2, (String) null, 1));
                _columnsExamSubmissionsSync.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("lastQuestionId", new TableInfo.Column("lastQuestionId", "INTEGER", true, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("maxQuestionId", new TableInfo.Column("maxQuestionId", "INTEGER", true, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("progress", new TableInfo.Column("progress", "TEXT", false, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("timeSpent", new TableInfo.Column("timeSpent", "INTEGER", true, 0, (String) null, 1));
                _columnsExamSubmissionsSync.put("userAttemptScore", new TableInfo.Column("userAttemptScore", "REAL", true, 0, (String) null, 1));
                HashSet _foreignKeysExamSubmissionsSync = new HashSet(0);
                HashSet _indicesExamSubmissionsSync = new HashSet(0);
                TableInfo _infoExamSubmissionsSync = new TableInfo("examSubmissionsSync", _columnsExamSubmissionsSync, _foreignKeysExamSubmissionsSync, _indicesExamSubmissionsSync);
                TableInfo _existingExamSubmissionsSync = TableInfo.read(db, "examSubmissionsSync");
                if (!_infoExamSubmissionsSync.equals(_existingExamSubmissionsSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "examSubmissionsSync(core.schoox.db.offline.R_ExamSubmissionsSync).\n Expected:\n" + _infoExamSubmissionsSync + "\n Found:\n" + _existingExamSubmissionsSync);
                }
                HashMap _columnsExamTimeSpentSync = new HashMap(4);
                // The key is (attemptId, userId), so userId gets position 2 in this table.
                _columnsExamTimeSpentSync.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, (String) null, 1));
                _columnsExamTimeSpentSync.put("attemptId", new TableInfo.Column("attemptId", "INTEGER", true, 1, (String) null, 1));
                _columnsExamTimeSpentSync.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, (String) null, 1));
                _columnsExamTimeSpentSync.put("timeSpent", new TableInfo.Column("timeSpent", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysExamTimeSpentSync = new HashSet(0);
                HashSet _indicesExamTimeSpentSync = new HashSet(0);
                TableInfo _infoExamTimeSpentSync = new TableInfo("examTimeSpentSync", _columnsExamTimeSpentSync, _foreignKeysExamTimeSpentSync, _indicesExamTimeSpentSync);
                TableInfo _existingExamTimeSpentSync = TableInfo.read(db, "examTimeSpentSync");
                if (!_infoExamTimeSpentSync.equals(_existingExamTimeSpentSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "examTimeSpentSync(core.schoox.db.offline.R_ExamTimeSpentSync).\n Expected:\n" + _infoExamTimeSpentSync + "\n Found:\n" + _existingExamTimeSpentSync);
                }
                HashMap _columnsCoachingFormAnswerSync = new HashMap(8);
                // The key order is sessionId, academyId, formItemId, userId, which gives positions
                // 1, 2, 3 and 4 regardless of the order the columns are added.
                _columnsCoachingFormAnswerSync.put("userId", new TableInfo.Column("userId", "INTEGER", true, 4, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 1, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("academyId", new TableInfo.Column("academyId", "INTEGER", true, 2, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("formItemClosedEnded", new TableInfo.Column("formItemClosedEnded", "INTEGER", true, 0, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("formItemId", new TableInfo.Column("formItemId", "INTEGER", true, 3, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("formItemOpenEnded", new TableInfo.Column("formItemOpenEnded", "TEXT", false, 0, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("formItemState", new TableInfo.Column("formItemState", "INTEGER", true, 0, (String) null, 1));
                _columnsCoachingFormAnswerSync.put("isLocked", new TableInfo.Column("isLocked", "INTEGER", true, 0, (String) null, 1));
                HashSet _foreignKeysCoachingFormAnswerSync = new HashSet(0);
                HashSet _indicesCoachingFormAnswerSync = new HashSet(0);
                TableInfo _infoCoachingFormAnswerSync = new TableInfo("coachingFormAnswerSync", _columnsCoachingFormAnswerSync, _foreignKeysCoachingFormAnswerSync, _indicesCoachingFormAnswerSync);
                TableInfo _existingCoachingFormAnswerSync = TableInfo.read(db, "coachingFormAnswerSync");
                if (!_infoCoachingFormAnswerSync.equals(_existingCoachingFormAnswerSync)) {
                    return new RoomOpenHelper.ValidationResult(false, "coachingFormAnswerSync(core.schoox.db.offline.R_CoachingFormAnswerSync).\n Expected:\n" + _infoCoachingFormAnswerSync + "\n Found:\n" + _existingCoachingFormAnswerSync);
                }
                // Reached only when all ten tables matched their expected descriptions.
                return new RoomOpenHelper.ValidationResult(true, (String) null);
            }
        }, "6e23ae947595651305be167e2e0307ae", "3d1aea9118cd9d13ef2c305a18cb0594");
        // The RoomOpenHelper is installed as the SQLite callback, so create, upgrade and open
        // events of the underlying helper all pass through the delegate above. The context and
        // file name come from the Room configuration, and that configuration's factory builds the
        // actual helper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Returns a new empty list on each call and never reads the given spec map, so this class
     * contributes no automatic migrations.
     */
    public List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    /**
     * Returns a new empty set on each call, so no auto-migration spec classes are required.
     */
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map getRequiredTypeConverters() {
        HashMap _daosMap = new HashMap();
        _daosMap.put(ExamDataSource.class, LearningDao.emptyList());
        return _daosMap;
    }
}
