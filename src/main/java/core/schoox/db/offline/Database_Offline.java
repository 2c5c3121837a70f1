/*
 * Keeps one Room database named "database_offline" for the whole process and carries its schema up
 * to version 9. getInstance builds the database lazily the first time it is called and hands the
 * same object to every later caller. Each Migration constant moves the schema up by one version,
 * either by adding columns to the lectureSync and lectures tables or by creating sync tables for
 * videos, exams and coaching forms. The offline data is then reached through getOfflineDao.
 */
package core.schoox.db.offline;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import core.schoox.utils.AppUtils;

import app.data.local.ExamDataSource;

/**
 * Room generates the concrete subclass at build time, including the implementation behind the
 * abstract DAO getter.
 */
public abstract class Database_Offline extends RoomDatabase {

    /**
     * Shared by all callers once created, and set only inside getInstance.
     */
    private static Database_Offline instance;

    /**
     * Returns the DAO that Room generates for this database.
     */
    public abstract ExamDataSource getOfflineDao();

    /**
     * The outer null check skips locking once the database exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from each building a database.
     */
    public static Database_Offline getInstance(final Context context) {
        if(instance==null){
            synchronized (Database_Offline.class){
                if(instance==null){
                    // The application context is used so the singleton never holds on to the
                    // caller's Activity. Room chains the registered migrations in order, so a
                    // device at version 5 runs 5_6, then 6_7, 7_8 and 8_9.
                    instance = Room.databaseBuilder(context.getApplicationContext(), Database_Offline.class, "database_offline")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .addMigrations(MIGRATION_4_5)
                            .addMigrations(MIGRATION_5_6)
                            .addMigrations(MIGRATION_6_7)
                            .addMigrations(MIGRATION_7_8)
                            .addMigrations(MIGRATION_8_9)
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * A NOT NULL column added to an existing table needs a default, so existing lectureSync rows
     * get state 0.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

                try {
                    db.execSQL(
                            "ALTER Table lectureSync ADD COLUMN  `state` INTEGER NOT NULL default 0"
                    );
                } catch (Throwable t) {
                    AppUtils.logError(t.getMessage());
                    t.printStackTrace();
                }

        }
    };

    /**
     * Existing lectures rows take disabled = 1, while rows written later by the app set their own
     * value.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {
                db.execSQL(
                        "ALTER Table lectures ADD COLUMN  `disabled` INTEGER NOT NULL default 1"
                );
            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

    /**
     * Both columns are nullable TEXT with no default, so existing lectures rows hold NULL in them.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {
                db.execSQL(
                        "ALTER Table lectures ADD COLUMN `scormRegistrationId` TEXT"
                );

                db.execSQL(
                        "ALTER Table lectures ADD COLUMN `scormPackageId` TEXT"
                );
            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

    /**
     * extraData and registrationId are nullable, so old rows hold NULL, and isScormSynced starts
     * at 0 for every existing row.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {
                db.execSQL(
                        "ALTER Table lectureSync ADD COLUMN `extraData` TEXT"
                );

                db.execSQL(
                        "ALTER Table lectureSync ADD COLUMN `registrationId` TEXT"
                );
                db.execSQL(
                        "ALTER Table lectureSync ADD COLUMN `isScormSynced` INTEGER NOT NULL default 0"
                );
            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

    /**
     * Existing lectures rows get expired = 1 and downloadedDate = 0.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {
                db.execSQL(
                        "ALTER Table lectures ADD COLUMN `expired` INTEGER NOT NULL default 1"
                );
                db.execSQL(
                        "ALTER Table lectures ADD COLUMN `downloadedDate` INTEGER NOT NULL default 0"
                );

            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

    /**
     * Because of IF NOT EXISTS, creating the table does not fail if it is already there. Its
     * composite key means the same filename may repeat under different paths.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {

                db.execSQL(
                  "ALTER Table lectures ADD COLUMN `hasDownloadedSubtitles` INTEGER NOT NULL default 0"
                );

                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS `videoSubtitles` (`filename` TEXT NOT NULL, `path` TEXT NOT NULL, `bucket` TEXT, `language` TEXT, `languageCode` TEXT, PRIMARY KEY(`filename`, `path`))"
                );

            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

    /**
     * Each table gets a composite primary key. For example, examAnswerSync allows one row per
     * attempt, exam, question and user, so a second row with all four values equal conflicts.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {

                db.execSQL("CREATE TABLE IF NOT EXISTS `examAnswerSync` (`attemptId` INTEGER NOT NULL, `examId` INTEGER NOT NULL,`userId` INTEGER NOT NULL,`answerAsArray` TEXT,`answerAsNumber` INTEGER NOT NULL,`answerAsString` TEXT,`isLocked` INTEGER NOT NULL,`points` INTEGER NOT NULL,`questionId` INTEGER NOT NULL,`questionType` INTEGER NOT NULL,`realStatus` INTEGER NOT NULL,`sectionId` INTEGER NOT NULL,`spendTime` INTEGER NOT NULL,`status` INTEGER NOT NULL,PRIMARY KEY(`attemptId`, `examId`, `questionId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `examSubmissionsSync` (`attemptId` INTEGER NOT NULL, `examId` INTEGER NOT NULL,`userId` INTEGER NOT NULL,`endDate` TEXT,`isLocked` INTEGER NOT NULL,`lastQuestionId` INTEGER NOT NULL,`maxQuestionId` INTEGER NOT NULL,`progress` TEXT,`timeSpent` INTEGER NOT NULL,`userAttemptScore` REAL NOT NULL,PRIMARY KEY(`attemptId`, `examId`, `userId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `examTimeSpentSync` (`attemptId` INTEGER NOT NULL, `userId` INTEGER NOT NULL,`isLocked` INTEGER NOT NULL,`timeSpent` INTEGER NOT NULL,PRIMARY KEY(`attemptId`, `userId`))");

            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };


    /**
     * Each coaching form answer row is unique per session, academy, form item and user.
     * formItemOpenEnded is the only nullable column.
     */
    public static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase db) {

            try {

                db.execSQL("CREATE TABLE IF NOT EXISTS `coachingFormAnswerSync` (`userId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL,`academyId` INTEGER NOT NULL,`formItemClosedEnded` INTEGER NOT NULL,`formItemId` INTEGER NOT NULL,`formItemOpenEnded` TEXT,`formItemState` INTEGER NOT NULL,`isLocked` INTEGER NOT NULL,PRIMARY KEY(`sessionId`, `academyId`, `formItemId`, `userId`))");

            } catch (Throwable t) {
                AppUtils.logError(t.getMessage());
                t.printStackTrace();
            }

        }
    };

}
