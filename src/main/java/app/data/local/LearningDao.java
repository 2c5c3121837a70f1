/*
 * Keeps an offline copy of lectures, exam attempts, coaching-form answers, downloads and subtitles
 * in nine tables and serves it through ExamDataSource. The constructor prepares the fixed write
 * paths once on one RoomDatabase: entity adapters for whole-row inserts and for the single row
 * update, plus one shared statement per fixed write query. Each write runs in its own transaction,
 * which commits only when no exception escapes. Each read fills a pooled query, walks the cursor
 * and maps columns by name onto setters. Readers pair each column with the property its insert
 * binder reads, so rows read back as written, except that userAttemptScore returns at float
 * precision.
 */
package app.data.local;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Iterable;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.StringBuilder;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ExamDataSource over the tables of Database_Offline (built by
 * Database_Offline_Impl.getOfflineDao). Written in the shape of the code Room 2.3.0 generates: one
 * insertion adapter per entity (INSERT OR REPLACE), prepared statements for the write queries,
 * every value bound as a parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LearningDao implements ExamDataSource {
  // The one database that every adapter, shared statement and query in this class runs against.
  // Its beginTransaction and endTransaction calls bracket each write.
  private final RoomDatabase __db;

  // One insertion adapter per entity. Each holds a compiled INSERT OR REPLACE and rebinds it for
  // every row, so inserting a list reuses one statement for all of its elements.
  private final EntityInsertionAdapter<LectureItem> __insertionAdapterOfLectureItem;
  private final EntityInsertionAdapter<LectureSync> __insertionAdapterOfLectureSync;
  private final EntityInsertionAdapter<LectureProgress> __insertionAdapterOfLectureProgress;
  private final EntityInsertionAdapter<ExamAttemptData> __insertionAdapterOfExamAttemptData;
  private final EntityInsertionAdapter<SessionWindow> __insertionAdapterOfSessionWindow;
  private final EntityInsertionAdapter<FormOutcome> __insertionAdapterOfFormOutcome;
  private final EntityInsertionAdapter<LectureAttachment> __insertionAdapterOfLectureAttachment;
  private final EntityInsertionAdapter<OfflineContent> __insertionAdapterOfOfflineContent;
  private final EntityInsertionAdapter<ExamAnswer> __insertionAdapterOfExamAnswer;
  // The only update adapter. It matches rows on id, courseId and userId, as the WHERE clause of
  // its query shows.
  private final EntityDeletionOrUpdateAdapter<LectureItem> __updateAdapterOfLectureItem;
  // Write queries whose SQL text never changes. Each is compiled on first acquire and then reused.
  // Every method that uses one acquires it, binds it, runs it and releases it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfResetAttempt;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttemptTime;
  private final SharedSQLiteStatement __preparedStmtOfSaveProgress;
  private final SharedSQLiteStatement __preparedStmtOfSaveExamAnswer;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttemptState;
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordsByKey;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttemptScore;
  private final SharedSQLiteStatement __preparedStmtOfMarkSynced;
  private final SharedSQLiteStatement __preparedStmtOfResetState;
  private final SharedSQLiteStatement __preparedStmtOfClearCache;
  private final SharedSQLiteStatement __preparedStmtOfPurgeAll;
  private final SharedSQLiteStatement __preparedStmtOfClearAll;
  private final SharedSQLiteStatement __preparedStmtOfSaveAttempt;
  private final SharedSQLiteStatement __preparedStmtOfSaveLogEntry;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAttemptsByName;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttemptStatus;
  private final SharedSQLiteStatement __preparedStmtOfDeleteTimeRecord;
  private final SharedSQLiteStatement __preparedStmtOfSaveAttemptRecord;
  private final SharedSQLiteStatement __preparedStmtOfSaveExamRecord;
  private final SharedSQLiteStatement __preparedStmtOfUpdateExamScore;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAttemptFlag;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAnswersForAttempt;
  private final SharedSQLiteStatement __preparedStmtOfMarkAsDeleted;
  private final SharedSQLiteStatement __preparedStmtOfDeleteExamData;

  // Only creates the adapter and statement objects. No SQL is compiled until a method first
  // acquires one of them, so building the DAO does not touch the database.
  public LearningDao(RoomDatabase __db) {
    this.__db = __db;
    // Lists twenty columns with twenty placeholders. Each bind index must follow the column order
    // in the query text, not the order of the entity's fields, or values land in the wrong
    // columns.
    this.__insertionAdapterOfLectureItem = new EntityInsertionAdapter<LectureItem>(__db) {
      @Override
      public String createQuery() {
        // Backticks quote every name, which is needed for `index` because INDEX is an SQL keyword.
        // Replacing a row deletes any row that clashes on a primary or unique key and inserts the
        // new one.
        return "INSERT OR REPLACE INTO `lectures` (`scormRegistrationId`, `scormPackageId`, `id`, `courseId`, `userId`, `title`, `type`, `imageURL`, `fileType`, `duration`, `index`, `time`, `fileSize`, `progress`, `pageNumber`, `page`, `disabled`, `expired`, `downloadedDate`, `hasDownloadedSubtitles`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Column-to-property pairing, which every reader of lectures applies in reverse:
      // scormRegistrationId getLaunchUrl, scormPackageId getMimeType, id getCourseId, courseId
      // getLectureId, userId getStartTime, imageURL getDescription, fileType getStatus, duration
      // getScore, index getSortOrder, time getWeight, fileSize getExtraData, progress getRevision,
      // pageNumber getSyncedAt, page getResumePosition, disabled isLocked, expired isDownloaded,
      // downloadedDate getLastAccessed, hasDownloadedSubtitles getPageCount.
      @Override
      public void bind(SupportSQLiteStatement stmt, LectureItem value) {
        // Null strings go through bindNull because the framework's bindString rejects null. The
        // same pattern guards every nullable text value in this class.
        if (value.getLaunchUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLaunchUrl());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMimeType());
        }
        stmt.bindLong(3, value.getCourseId());
        stmt.bindLong(4, value.getLectureId());
        stmt.bindLong(5, value.getStartTime());
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        // duration and time are bound as doubles, so fractional values are kept. index and the
        // long columns are bound as integers.
        stmt.bindDouble(10, value.getScore());
        stmt.bindLong(11, value.getSortOrder());
        stmt.bindDouble(12, value.getWeight());
        if (value.getExtraData() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtraData());
        }
        stmt.bindLong(14, value.getRevision());
        stmt.bindLong(15, value.getSyncedAt());
        stmt.bindLong(16, value.getResumePosition());
        // Booleans are stored as 1 or 0. Readers turn any non-zero value back into true, so a
        // value written as 5 by other SQL would still read as true.
        final int _tmp17;
        _tmp17 = value.isLocked() ? 1 : 0;
        stmt.bindLong(17, _tmp17);
        final int _tmp18;
        _tmp18 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(18, _tmp18);
        stmt.bindLong(19, value.getLastAccessed());
        stmt.bindLong(20, value.getPageCount());
      }
    };
    // Unlike the other entities, these columns line up with identically named properties, except
    // state, which is filled from getSyncState. isScormSynced is an int, not a boolean, so any int
    // value is stored as given.
    this.__insertionAdapterOfLectureSync = new EntityInsertionAdapter<LectureSync>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lectureSync` (`state`, `type`, `lectureId`, `courseId`, `userId`, `additionalViewCount`, `progress`, `page`, `totalPages`, `lastAttempt`, `currentTime`, `additionalRealTime`, `extraData`, `isScormSynced`, `registrationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LectureSync value) {
        stmt.bindLong(1, value.getSyncState());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        stmt.bindLong(3, value.getLectureId());
        stmt.bindLong(4, value.getCourseId());
        stmt.bindLong(5, value.getUserId());
        stmt.bindLong(6, value.getAdditionalViewCount());
        stmt.bindDouble(7, value.getProgress());
        stmt.bindLong(8, value.getPage());
        stmt.bindLong(9, value.getTotalPages());
        stmt.bindLong(10, value.getLastAttempt());
        stmt.bindDouble(11, value.getCurrentTime());
        stmt.bindDouble(12, value.getAdditionalRealTime());
        if (value.getExtraData() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtraData());
        }
        // isScormSynced stays a plain integer end to end. getAttemptsByKey tests it against 0, so
        // only 0 counts as not synced.
        stmt.bindLong(14, value.getScormSynced());
        if (value.getRegistrationId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRegistrationId());
        }
      }
    };
    // Pairing for examSubmissionsSync, mirrored by getRecentAttempts and getSubmission: userId
    // getLectureId, attemptId getTimeSpent, endDate getTitle, examId getPageCount, isLocked
    // getStatus, lastQuestionId getViewCount, maxQuestionId getTotalTime, progress getUrl,
    // timeSpent getFileSize, userAttemptScore getScore.
    this.__insertionAdapterOfLectureProgress = new EntityInsertionAdapter<LectureProgress>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `examSubmissionsSync` (`userId`, `attemptId`, `endDate`, `examId`, `isLocked`, `lastQuestionId`, `maxQuestionId`, `progress`, `timeSpent`, `userAttemptScore`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LectureProgress value) {
        stmt.bindLong(1, value.getLectureId());
        stmt.bindLong(2, value.getTimeSpent());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getPageCount());
        stmt.bindLong(5, value.getStatus());
        stmt.bindLong(6, value.getViewCount());
        stmt.bindLong(7, value.getTotalTime());
        if (value.getUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrl());
        }
        stmt.bindLong(9, value.getFileSize());
        // Bound as a double, but the readers use getFloat. A score such as 0.1 therefore comes
        // back rounded to the nearest float.
        stmt.bindDouble(10, value.getScore());
      }
    };
    // Pairing for courses, mirrored by every courses reader: id getUserId, academyId getExamId,
    // userId getAttemptId, title getExamTitle, imageURL getExamDescription, fastForwardAllowed
    // getSubmitted, managed getGraded.
    this.__insertionAdapterOfExamAttemptData = new EntityInsertionAdapter<ExamAttemptData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `courses` (`id`, `academyId`, `userId`, `title`, `imageURL`, `fastForwardAllowed`, `managed`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamAttemptData value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getExamId());
        stmt.bindLong(3, value.getAttemptId());
        if (value.getExamTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExamTitle());
        }
        if (value.getExamDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExamDescription());
        }
        // The two flags are stored as 1 or 0 and read back with a non-zero test.
        final int _tmp6;
        _tmp6 = value.getSubmitted() ? 1 : 0;
        stmt.bindLong(6, _tmp6);
        final int _tmp7;
        _tmp7 = value.getGraded() ? 1 : 0;
        stmt.bindLong(7, _tmp7);
      }
    };
    // Pairing for examTimeSpentSync, mirrored by getExamAttempt and getPagedAttempts: userId
    // getLastSeen, attemptId getStartTime, isLocked getCount, timeSpent getEndTime. All four are
    // integers, so none can be null.
    this.__insertionAdapterOfSessionWindow = new EntityInsertionAdapter<SessionWindow>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `examTimeSpentSync` (`userId`, `attemptId`, `isLocked`, `timeSpent`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SessionWindow value) {
        stmt.bindLong(1, value.getLastSeen());
        stmt.bindLong(2, value.getStartTime());
        stmt.bindLong(3, value.getCount());
        stmt.bindLong(4, value.getEndTime());
      }
    };
    // Pairing for coachingFormAnswerSync, mirrored by getFormOutcome and getTimeRecords: userId
    // getFormId, sessionId, academyId, formItemClosedEnded getCloseEndedValue, formItemId
    // getItemId, formItemOpenEnded getOpenEndedText, formItemState getState, isLocked getPoints.
    this.__insertionAdapterOfFormOutcome = new EntityInsertionAdapter<FormOutcome>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `coachingFormAnswerSync` (`userId`, `sessionId`, `academyId`, `formItemClosedEnded`, `formItemId`, `formItemOpenEnded`, `formItemState`, `isLocked`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FormOutcome value) {
        stmt.bindLong(1, value.getFormId());
        stmt.bindLong(2, value.getSessionId());
        stmt.bindLong(3, value.getAcademyId());
        stmt.bindLong(4, value.getCloseEndedValue());
        stmt.bindLong(5, value.getItemId());
        if (value.getOpenEndedText() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOpenEndedText());
        }
        stmt.bindLong(7, value.getState());
        stmt.bindLong(8, value.getPoints());
      }
    };
    // Pairing for videoSubtitles, mirrored by getRecordsByKey: bucket getName, filename
    // getCacheKey, language getMimeType, languageCode getUrl, path getFileName. All five may be
    // null.
    this.__insertionAdapterOfLectureAttachment = new EntityInsertionAdapter<LectureAttachment>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `videoSubtitles` (`bucket`, `filename`, `language`, `languageCode`, `path`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LectureAttachment value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getCacheKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCacheKey());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMimeType());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
      }
    };
    // Pairing for lectureDownloads, mirrored by every lectureDownloads reader: lectureId
    // getContentId, userId getCachedAt, progress getVersion, s3Hash getFileName, filePath
    // getFilePath, fileSize, transferId getRetryCount. The s3Hash value is what the
    // download-progress updates match on.
    this.__insertionAdapterOfOfflineContent = new EntityInsertionAdapter<OfflineContent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `lectureDownloads` (`lectureId`, `userId`, `progress`, `s3Hash`, `filePath`, `fileSize`, `transferId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineContent value) {
        stmt.bindLong(1, value.getContentId());
        stmt.bindLong(2, value.getCachedAt());
        stmt.bindLong(3, value.getVersion());
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilePath());
        }
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getRetryCount());
      }
    };
    // Pairing for examAnswerSync, mirrored by getExamAnswer and getPagedAnswers: userId
    // getQuestionId, attemptId, answerAsArray getSelectedAnswers, answerAsNumber getChoiceIndex,
    // answerAsString getTextAnswer, examId, isLocked getSequence, points, questionId getAnswerId,
    // questionType getAnswerType, realStatus, sectionId getTimeLimit, status, spendTime
    // getMaxPoints.
    this.__insertionAdapterOfExamAnswer = new EntityInsertionAdapter<ExamAnswer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `examAnswerSync` (`userId`, `attemptId`, `answerAsArray`, `answerAsNumber`, `answerAsString`, `examId`, `isLocked`, `points`, `questionId`, `questionType`, `realStatus`, `sectionId`, `status`, `spendTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamAnswer value) {
        stmt.bindLong(1, value.getQuestionId());
        stmt.bindLong(2, value.getAttemptId());
        if (value.getSelectedAnswers() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSelectedAnswers());
        }
        stmt.bindLong(4, value.getChoiceIndex());
        if (value.getTextAnswer() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTextAnswer());
        }
        stmt.bindLong(6, value.getExamId());
        stmt.bindLong(7, value.getSequence());
        stmt.bindLong(8, value.getPoints());
        stmt.bindLong(9, value.getAnswerId());
        stmt.bindLong(10, value.getAnswerType());
        stmt.bindLong(11, value.getRealStatus());
        stmt.bindLong(12, value.getTimeLimit());
        stmt.bindLong(13, value.getStatus());
        stmt.bindLong(14, value.getMaxPoints());
      }
    };
    // Rewrites every column of an existing lectures row. If no row has the given key, nothing is
    // written and no row is added. UPDATE OR ABORT undoes only this statement when a constraint
    // fails, and the exception then rolls back the surrounding transaction.
    this.__updateAdapterOfLectureItem = new EntityDeletionOrUpdateAdapter<LectureItem>(__db) {
      @Override
      public String createQuery() {
        // Has twenty SET placeholders followed by three WHERE placeholders, 23 in all. Parameters
        // 1 to 20 follow the insert's binding exactly.
        return "UPDATE OR ABORT `lectures` SET `scormRegistrationId` = ?,`scormPackageId` = ?,`id` = ?,`courseId` = ?,`userId` = ?,`title` = ?,`type` = ?,`imageURL` = ?,`fileType` = ?,`duration` = ?,`index` = ?,`time` = ?,`fileSize` = ?,`progress` = ?,`pageNumber` = ?,`page` = ?,`disabled` = ?,`expired` = ?,`downloadedDate` = ?,`hasDownloadedSubtitles` = ? WHERE `id` = ? AND `courseId` = ? AND `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LectureItem value) {
        if (value.getLaunchUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLaunchUrl());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMimeType());
        }
        stmt.bindLong(3, value.getCourseId());
        stmt.bindLong(4, value.getLectureId());
        stmt.bindLong(5, value.getStartTime());
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getType());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus());
        }
        stmt.bindDouble(10, value.getScore());
        stmt.bindLong(11, value.getSortOrder());
        stmt.bindDouble(12, value.getWeight());
        if (value.getExtraData() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtraData());
        }
        stmt.bindLong(14, value.getRevision());
        stmt.bindLong(15, value.getSyncedAt());
        stmt.bindLong(16, value.getResumePosition());
        final int _tmp17;
        _tmp17 = value.isLocked() ? 1 : 0;
        stmt.bindLong(17, _tmp17);
        final int _tmp18;
        _tmp18 = value.isDownloaded() ? 1 : 0;
        stmt.bindLong(18, _tmp18);
        stmt.bindLong(19, value.getLastAccessed());
        stmt.bindLong(20, value.getPageCount());
        // Parameters 21 to 23 repeat the values bound to id, courseId and userId at 3 to 5. The
        // SET therefore writes back the same key it matched, and an update never moves a row to a
        // different key.
        stmt.bindLong(21, value.getCourseId());
        stmt.bindLong(22, value.getLectureId());
        stmt.bindLong(23, value.getStartTime());
      }
    };
    // Used by resetAttempt. Deletes the lectureDownloads rows for one lecture and one user.
    this.__preparedStmtOfResetAttempt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectureDownloads WHERE lectureId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by updateAttemptTime. Changes only isLocked on one coaching-form answer. isLocked is
    // parameter 1 even though it is the method's last argument.
    this.__preparedStmtOfUpdateAttemptTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE coachingFormAnswerSync SET isLocked = ? WHERE sessionId = ? AND academyId = ? AND formItemId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by saveProgress. Writes a whole lectureSync row with state, page, totalPages,
    // currentTime and isScormSynced fixed at 0 and registrationId at NULL. When it replaces an
    // existing row, the old values of those six columns are lost.
    this.__preparedStmtOfSaveProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "INSERT OR REPLACE INTO lectureSync (state, type, lectureId, courseId, userId, additionalViewCount, progress, page, totalPages, lastAttempt, currentTime, additionalRealTime, extraData, isScormSynced, registrationId) VALUES (0, ?, ?, ?, ?, ?, ?, 0, 0, ?, 0, ?, ?, 0, NULL)";
        return _query;
      }
    };
    // Used by saveExamAnswer. Updates seven columns of one examSubmissionsSync row, chosen by
    // attempt, exam and user. If no such row exists, nothing is written.
    this.__preparedStmtOfSaveExamAnswer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examSubmissionsSync SET endDate = ?, lastQuestionId = ?, maxQuestionId = ?, progress = ?, timeSpent = ?, userAttemptScore = ?, isLocked = ? WHERE attemptId = ? AND examId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by updateAttemptState. Sets isLocked on the examAnswerSync rows for one attempt,
    // question and user, without checking examId.
    this.__preparedStmtOfUpdateAttemptState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examAnswerSync SET isLocked = ? WHERE attemptId = ? AND questionId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by deleteRecordsByKey. LIKE treats % and _ in the bound key as wildcards and, in
    // SQLite, ignores ASCII letter case.
    this.__preparedStmtOfDeleteRecordsByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videoSubtitles WHERE filename LIKE ?";
        return _query;
      }
    };
    // Used by updateAttemptScore. Sets timeSpent and isLocked together on the examTimeSpentSync
    // row for one attempt and user.
    this.__preparedStmtOfUpdateAttemptScore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examTimeSpentSync SET timeSpent = ?, isLocked = ? WHERE attemptId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by markSynced. Deletes the courses rows whose id and userId match.
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM courses WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    // Used by resetState. Empties videoSubtitles for every user.
    this.__preparedStmtOfResetState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM videoSubtitles";
        return _query;
      }
    };
    // Used by clearCache. Empties lectureDownloads for every user.
    this.__preparedStmtOfClearCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectureDownloads";
        return _query;
      }
    };
    // Used by purgeAll. Empties lectures for every user.
    this.__preparedStmtOfPurgeAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectures";
        return _query;
      }
    };
    // Used by clearAll. Empties courses for every user.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM courses";
        return _query;
      }
    };
    // Used by saveAttempt. Finds download rows by s3Hash and user rather than by lecture, and sets
    // progress and transferId.
    this.__preparedStmtOfSaveAttempt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lectureDownloads SET progress = ?, transferId = ? WHERE s3Hash = ? AND userId = ?";
        return _query;
      }
    };
    // Used by saveLogEntry. Uses the same s3Hash and user match, but sets progress and fileSize.
    this.__preparedStmtOfSaveLogEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lectureDownloads SET progress = ?, fileSize = ? WHERE s3Hash = ? AND userId = ?";
        return _query;
      }
    };
    // Used by deleteAttemptsByName. Sets only progress on the download rows matching s3Hash and
    // user, and deletes nothing.
    this.__preparedStmtOfDeleteAttemptsByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lectureDownloads SET progress = ? WHERE s3Hash = ? AND userId = ?";
        return _query;
      }
    };
    // Used by updateAttemptStatus. Sets only isLocked on one examSubmissionsSync row, chosen by
    // attempt, exam and user.
    this.__preparedStmtOfUpdateAttemptStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examSubmissionsSync SET isLocked = ? WHERE attemptId = ? AND examId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by deleteTimeRecord. Deletes one lectures row by its full key, binding id, userId and
    // courseId in that order, which differs from the column order of the update adapter's WHERE
    // clause.
    this.__preparedStmtOfDeleteTimeRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lectures WHERE id = ? AND userId = ? AND courseId = ?";
        return _query;
      }
    };
    // Used by saveAttemptRecord. Has ten SET placeholders followed by four WHERE placeholders, so
    // parameters 11 to 14 are attemptId, examId, questionId and userId.
    this.__preparedStmtOfSaveAttemptRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examAnswerSync SET answerAsArray = ?, answerAsNumber = ?, answerAsString = ?, points = ?, questionType = ?, realStatus = ?, sectionId = ?, status = ?, spendTime = ?, isLocked = ? WHERE attemptId = ? AND examId = ? AND questionId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by saveExamRecord. Has four SET placeholders, then the four key placeholders sessionId,
    // academyId, formItemId and userId.
    this.__preparedStmtOfSaveExamRecord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE coachingFormAnswerSync SET formItemClosedEnded = ?, formItemOpenEnded = ?, formItemState = ?, isLocked = ? WHERE sessionId = ? AND academyId = ? AND formItemId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by updateExamScore. Deletes one coaching-form answer by its four key columns.
    this.__preparedStmtOfUpdateExamScore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM coachingFormAnswerSync WHERE sessionId = ? AND academyId = ? AND formItemId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by updateAttemptFlag. Sets only isLocked on the examTimeSpentSync row for one attempt
    // and user.
    this.__preparedStmtOfUpdateAttemptFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE examTimeSpentSync SET isLocked = ? WHERE attemptId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by deleteAnswersForAttempt. Deletes one examSubmissionsSync row by attempt, exam and
    // user.
    this.__preparedStmtOfDeleteAnswersForAttempt = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM examSubmissionsSync WHERE attemptId = ? AND examId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by markAsDeleted. Deletes the examTimeSpentSync row for one attempt and user.
    this.__preparedStmtOfMarkAsDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM examTimeSpentSync WHERE attemptId = ? AND userId = ?";
        return _query;
      }
    };
    // Used by deleteExamData. Deletes the examAnswerSync rows for one attempt, question and user,
    // whatever their examId.
    this.__preparedStmtOfDeleteExamData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM examAnswerSync WHERE attemptId = ? AND questionId = ? AND userId = ?";
        return _query;
      }
    };
  }

  // Inserts one lectures row, replacing any row that clashes on a key, inside its own transaction.
  @Override
  public void addAnswer(final LectureItem item) {
    // Room's guard that throws when this blocking call is made from inside a suspending Room
    // transaction. Every method in this class checks it before touching the database.
    __db.assertNotSuspendingTransaction();
    // A transaction opened here nests inside any transaction the caller already holds. The write
    // then commits only when that outer transaction does.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLectureItem.insert(item);
      // Marks the transaction as good. If insert throws, this line is skipped and endTransaction
      // in the finally block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts every LectureItem in the list in one transaction. The raw List is cast without
  // checking, so a non-LectureItem element throws a ClassCastException during binding and rolls
  // back the whole batch.
  @Override
  public void saveTimeAttempts(final List times) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert with an Iterable reuses one compiled statement for all rows. An empty list commits
      // without writing anything.
      __insertionAdapterOfLectureItem.insert((Iterable<LectureItem>) times);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the LectureSync rows from the list, replacing clashing rows. It does not delete
  // anything. As in saveTimeAttempts, one bad element undoes the whole batch.
  @Override
  public void deleteAnswers(final List answers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLectureSync.insert((Iterable<LectureSync>) answers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one examSubmissionsSync row built from a LectureProgress.
  @Override
  public void saveExamSubmission(final LectureProgress submission) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLectureProgress.insert(submission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one courses row built from an ExamAttemptData.
  @Override
  public void saveExamAttempt(final ExamAttemptData attempt) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamAttemptData.insert(attempt);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one examTimeSpentSync row built from a SessionWindow.
  @Override
  public void saveTimeRecord(final SessionWindow time) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSessionWindow.insert(time);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one coachingFormAnswerSync row built from a FormOutcome.
  @Override
  public void saveFormOutcome(final FormOutcome form) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFormOutcome.insert(form);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one videoSubtitles row built from a LectureAttachment.
  @Override
  public void saveReport(final LectureAttachment report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLectureAttachment.insert(report);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one lectureDownloads row built from an OfflineContent.
  @Override
  public void saveExamResult(final OfflineContent result) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineContent.insert(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces one examAnswerSync row built from an ExamAnswer.
  @Override
  public void saveAnswer(final ExamAnswer answer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExamAnswer.insert(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites an existing lectures row through the update adapter. The count of changed rows that
  // handle returns is discarded, so a missing row goes unnoticed.
  @Override
  public void updateAnswer(final LectureItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLectureItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the download record for one lecture and user. If no row matches, nothing changes and
  // nothing is reported.
  @Override
  public void resetAttempt(final long lectureId, final long userId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the cached compiled statement when no other caller holds it, and compiles a
    // separate one otherwise. Binding happens before the transaction starts. The release in
    // finally frees the cached statement; without it, every later call would compile a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAttempt.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction and even when execution throws, so the shared statement never
      // stays marked as busy.
      __preparedStmtOfResetAttempt.release(_stmt);
    }
  }

  // Locks or unlocks one coaching-form answer by writing isLocked. The caller chooses the value,
  // and this method does not interpret it.
  @Override
  public void updateAttemptTime(final long sessionId, final long academyId, final long formItemId, final long userId, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttemptTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sessionId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, academyId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, formItemId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttemptTime.release(_stmt);
    }
  }

  // Writes a fresh lectureSync row through an INSERT OR REPLACE. Example: saveProgress(5, 12, 40,
  // "video", s, 1700, null, 30, 0.5f, 2) stores userId 5, courseId 12, lectureId 40, type video,
  // additionalViewCount 2, progress 0.5, lastAttempt 1700, additionalRealTime 30, extraData NULL,
  // and zeros in the fixed columns.
  @Override
  public void saveProgress(final long userId, final long courseId, final long lectureId, final String type, final long startTime, final long endTime, final String extraData, final long realTime, final float progress, final int viewCount) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveProgress.acquire();
    int _argIndex = 1;
    // Bind order follows the placeholders, not the argument list: type, lectureId, courseId,
    // userId, viewCount, progress, endTime, realTime, extraData.
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lectureId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, viewCount);
    _argIndex = 6;
    // The float progress is widened to a double for binding, so what is stored is the float's
    // exact value, for example 0.1f becomes 0.10000000149…
    _stmt.bindDouble(_argIndex, progress);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, endTime);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, realTime);
    _argIndex = 9;
    if (extraData == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, extraData);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveProgress.release(_stmt);
    }
  }

  // Updates one submission row, chosen by attempt, exam and user. endDate and progress are strings
  // and may be null, and score is widened from float to double. If no row has that key, nothing
  // happens.
  @Override
  public void saveExamAnswer(final long attemptId, final long examId, final long userId, final String endDate, final long lastQuestionId, final long maxQuestionId, final String progress, final long timeSpent, final float score, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveExamAnswer.acquire();
    int _argIndex = 1;
    if (endDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, endDate);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastQuestionId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, maxQuestionId);
    _argIndex = 4;
    if (progress == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, progress);
    }
    _argIndex = 5;
    _stmt.bindLong(_argIndex, timeSpent);
    _argIndex = 6;
    _stmt.bindDouble(_argIndex, score);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, isLocked);
    // Parameters 8 to 10 are the WHERE keys. Swapping attemptId and examId here would silently
    // update a different row or none.
    _argIndex = 8;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 9;
    _stmt.bindLong(_argIndex, examId);
    _argIndex = 10;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveExamAnswer.release(_stmt);
    }
  }

  // Sets isLocked on the answer rows for one attempt, question and user. The same call also
  // matches rows from other exams that share those three values.
  @Override
  public void updateAttemptState(final long attemptId, final long questionId, final long userId, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttemptState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, questionId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttemptState.release(_stmt);
    }
  }

  // Deletes every videoSubtitles row whose filename matches key as a LIKE pattern. Example: "abc%"
  // removes every name starting with abc. A null key makes the LIKE test NULL, so no row is
  // deleted.
  @Override
  public void deleteRecordsByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordsByKey.acquire();
    int _argIndex = 1;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecordsByKey.release(_stmt);
    }
  }

  // Sets timeSpent and isLocked on the time-spent row for one attempt and user. timeSpent is bound
  // first, matching the SET order.
  @Override
  public void updateAttemptScore(final long attemptId, final long userId, final long timeSpent, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttemptScore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeSpent);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttemptScore.release(_stmt);
    }
  }

  // Deletes the courses row whose id column equals courseId and whose userId matches. It does not
  // set any sync flag.
  @Override
  public void markSynced(final long courseId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkSynced.release(_stmt);
    }
  }

  // Deletes every videoSubtitles row. There are no parameters to bind, and nothing is filtered by
  // user.
  @Override
  public void resetState() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetState.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetState.release(_stmt);
    }
  }

  // Deletes every lectureDownloads row, for all users.
  @Override
  public void clearCache() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCache.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearCache.release(_stmt);
    }
  }

  // Deletes every lectures row, for all users.
  @Override
  public void purgeAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurgeAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfPurgeAll.release(_stmt);
    }
  }

  // Deletes every courses row, for all users.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  // Updates download progress and transferId for the rows with this s3Hash and user. A null s3Hash
  // binds NULL, and since s3Hash = NULL is never true, nothing is updated.
  @Override
  public void saveAttempt(final String s3Hash, final int progress, final long userId, final int transferId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveAttempt.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, transferId);
    _argIndex = 3;
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveAttempt.release(_stmt);
    }
  }

  // Updates progress and fileSize for the download rows with this s3Hash and user. A null s3Hash
  // matches no row.
  @Override
  public void saveLogEntry(final String s3Hash, final int progress, final long userId, final long fileSize) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveLogEntry.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fileSize);
    _argIndex = 3;
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveLogEntry.release(_stmt);
    }
  }

  // Sets only progress on the download rows with this s3Hash and user. It deletes nothing, despite
  // its name.
  @Override
  public void deleteAttemptsByName(final String s3Hash, final int progress, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAttemptsByName.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    if (s3Hash == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, s3Hash);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAttemptsByName.release(_stmt);
    }
  }

  // Sets isLocked on the submission row for one attempt, exam and user.
  @Override
  public void updateAttemptStatus(final long attemptId, final long examId, final long userId, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttemptStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, examId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttemptStatus.release(_stmt);
    }
  }

  // Deletes one lectures row, matching lectureId against id, then userId, then courseId.
  @Override
  public void deleteTimeRecord(final long lectureId, final long userId, final long courseId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTimeRecord.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, courseId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTimeRecord.release(_stmt);
    }
  }

  // Rewrites the answer columns of one examAnswerSync row. The ten SET values come first
  // (answerAsArray and answerAsString may be null), then the four keys. If no row matches, nothing
  // is inserted.
  @Override
  public void saveAttemptRecord(final long attemptId, final long examId, final long questionId, final long userId, final String answerAsArray, final int answerAsNumber, final String answerAsString, final int points, final int questionType, final int realStatus, final int sectionId, final int status, final int spendTime, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveAttemptRecord.acquire();
    int _argIndex = 1;
    if (answerAsArray == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, answerAsArray);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, answerAsNumber);
    _argIndex = 3;
    if (answerAsString == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, answerAsString);
    }
    _argIndex = 4;
    _stmt.bindLong(_argIndex, points);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, questionType);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, realStatus);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, sectionId);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 9;
    _stmt.bindLong(_argIndex, spendTime);
    _argIndex = 10;
    // isLocked is the last SET value. Parameter 11 starts the WHERE keys.
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 11;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 12;
    _stmt.bindLong(_argIndex, examId);
    _argIndex = 13;
    _stmt.bindLong(_argIndex, questionId);
    _argIndex = 14;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveAttemptRecord.release(_stmt);
    }
  }

  // Rewrites the closed-ended value, open-ended text, state and lock of one coaching-form answer.
  // openEnded may be null and binds SQL NULL.
  @Override
  public void saveExamRecord(final long sessionId, final long academyId, final long formItemId, final long userId, final long closedEnded, final String openEnded, final int state, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSaveExamRecord.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, closedEnded);
    _argIndex = 2;
    if (openEnded == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, openEnded);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, state);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, sessionId);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, academyId);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, formItemId);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSaveExamRecord.release(_stmt);
    }
  }

  // Deletes one coaching-form answer, chosen by session, academy, form item and user. It changes
  // no score.
  @Override
  public void updateExamScore(final long sessionId, final long academyId, final long formItemId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateExamScore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, academyId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, formItemId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateExamScore.release(_stmt);
    }
  }

  // Sets isLocked on the time-spent row for one attempt and user.
  @Override
  public void updateAttemptFlag(final long attemptId, final long userId, final int isLocked) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAttemptFlag.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isLocked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAttemptFlag.release(_stmt);
    }
  }

  // Deletes one examSubmissionsSync row, chosen by attempt, exam and user. The answer rows in
  // examAnswerSync are left in place.
  @Override
  public void deleteAnswersForAttempt(final long attemptId, final long examId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAnswersForAttempt.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, examId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAnswersForAttempt.release(_stmt);
    }
  }

  // Deletes the time-spent row for one attempt and user. Nothing is kept to mark the row as
  // deleted.
  @Override
  public void markAsDeleted(final long attemptId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsDeleted.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsDeleted.release(_stmt);
    }
  }

  // Deletes the answer rows for one attempt, question and user.
  @Override
  public void deleteExamData(final long attemptId, final long questionId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExamData.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, questionId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExamData.release(_stmt);
    }
  }

  // Deletes the lectureSync rows for the listed lectures that also match userId and state.
  // Example: lectureIds [7, 9] gives DELETE FROM lectureSync WHERE lectureId IN (?,?) AND userId =
  // ? AND state = ?, with 7 and 9 at 1 and 2, userId at 3 and state at 4.
  @Override
  public void deleteByIds(final List lectureIds, final long userId, final int state) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM lectureSync WHERE lectureId IN (");
    final int _inputSize = lectureIds.size();
    // Appends one comma-separated placeholder per list element. With an empty list it appends
    // none, and userId becomes parameter 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND state = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Compiled per call instead of shared, because the SQL text changes with the list length. The
    // statement is neither pooled nor released.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : (List<Long>) lectureIds) {
      // A null element binds NULL. lectureId IN (NULL) never matches, so that element deletes
      // nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _stmt.bindLong(_argIndex, userId);
    _argIndex ++;
    _stmt.bindLong(_argIndex, state);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every courses row for one user as ExamAttemptData, in no particular order, or an empty
  // list when there are none.
  @Override
  public List<ExamAttemptData> getPendingAnswers(final long userId) {
    final String _sql = "SELECT * FROM courses WHERE userId = ?";
    // Takes a query object from Room's shared pool, sized for at least one argument. It goes back
    // to the pool in the finally block, so it must not be used after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database, with no copy of the cursor into memory and no
    // cancellation signal. The cursor must therefore be closed here.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once, before the loop. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFastForwardAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "fastForwardAllowed");
      final int _cursorIndexOfManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "managed");
      // Pre-sizes the list to the row count, which makes the cursor count its rows first.
      final List<ExamAttemptData> _result = new ArrayList<ExamAttemptData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExamAttemptData _item;
        _item = new ExamAttemptData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setUserId(_tmpId);
        final long _tmpAcademyId;
        _tmpAcademyId = _cursor.getLong(_cursorIndexOfAcademyId);
        _item.setExamId(_tmpAcademyId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setAttemptId(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setExamTitle(_tmpTitle);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _item.setExamDescription(_tmpImageURL);
        final boolean _tmpFastForwardAllowed;
        final int _tmp_fastForwardAllowed;
        _tmp_fastForwardAllowed = _cursor.getInt(_cursorIndexOfFastForwardAllowed);
        // Any non-zero integer reads as true, which matches the 1 or 0 that the insert binder
        // writes.
        _tmpFastForwardAllowed = _tmp_fastForwardAllowed != 0;
        _item.setSubmitted(_tmpFastForwardAllowed);
        final boolean _tmpManaged;
        final int _tmp_managed;
        _tmp_managed = _cursor.getInt(_cursorIndexOfManaged);
        _tmpManaged = _tmp_managed != 0;
        _item.setGraded(_tmpManaged);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool in finally, so even a mapping
      // exception releases both.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every lectures row for one user as LectureItem objects. With no ORDER BY, their order
  // is whatever SQLite yields.
  @Override
  public List<LectureItem> getExamAnswers(final long userId) {
    final String _sql = "SELECT * FROM lectures WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScormRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormRegistrationId");
      final int _cursorIndexOfScormPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormPackageId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfHasDownloadedSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDownloadedSubtitles");
      final List<LectureItem> _result = new ArrayList<LectureItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureItem _item;
        _item = new LectureItem();
        final String _tmpScormRegistrationId;
        if (_cursor.isNull(_cursorIndexOfScormRegistrationId)) {
          _tmpScormRegistrationId = null;
        } else {
          _tmpScormRegistrationId = _cursor.getString(_cursorIndexOfScormRegistrationId);
        }
        // Each column feeds the setter whose getter the insert and update binders read for it, so
        // a stored item reads back field for field.
        _item.setLaunchUrl(_tmpScormRegistrationId);
        final String _tmpScormPackageId;
        if (_cursor.isNull(_cursorIndexOfScormPackageId)) {
          _tmpScormPackageId = null;
        } else {
          _tmpScormPackageId = _cursor.getString(_cursorIndexOfScormPackageId);
        }
        _item.setMimeType(_tmpScormPackageId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setCourseId(_tmpId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setLectureId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setStartTime(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _item.setDescription(_tmpImageURL);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setStatus(_tmpFileType);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        // duration and time come back as doubles, and index and progress as ints, matching how
        // they were bound.
        _item.setScore(_tmpDuration);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setSortOrder(_tmpIndex);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        _item.setWeight(_tmpTime);
        final String _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setExtraData(_tmpFileSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setRevision(_tmpProgress);
        final long _tmpPageNumber;
        _tmpPageNumber = _cursor.getLong(_cursorIndexOfPageNumber);
        _item.setSyncedAt(_tmpPageNumber);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setResumePosition(_tmpPage);
        final boolean _tmpDisabled;
        final int _tmp_disabled;
        _tmp_disabled = _cursor.getInt(_cursorIndexOfDisabled);
        _tmpDisabled = _tmp_disabled != 0;
        _item.setLocked(_tmpDisabled);
        final boolean _tmpExpired;
        final int _tmp_expired;
        _tmp_expired = _cursor.getInt(_cursorIndexOfExpired);
        _tmpExpired = _tmp_expired != 0;
        _item.setDownloaded(_tmpExpired);
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _item.setLastAccessed(_tmpDownloadedDate);
        final int _tmpHasDownloadedSubtitles;
        _tmpHasDownloadedSubtitles = _cursor.getInt(_cursorIndexOfHasDownloadedSubtitles);
        _item.setPageCount(_tmpHasDownloadedSubtitles);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the time-spent row for one attempt and user, or null when there is none.
  @Override
  public SessionWindow getExamAttempt(final long attemptId, final long userId) {
    final String _sql = "SELECT * FROM examTimeSpentSync WHERE attemptId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSpent");
      final SessionWindow _result;
      // Only the first row is mapped. If several rows matched, the rest are ignored, and without
      // ORDER BY which one comes first is up to SQLite.
      if(_cursor.moveToFirst()) {
        _result = new SessionWindow();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setLastSeen(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _result.setStartTime(_tmpAttemptId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _result.setCount(_tmpIsLocked);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        _result.setEndTime(_tmpTimeSpent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the courses rows whose academyId and userId match. academyId holds the value that
  // getExamId gives on insert.
  @Override
  public List<ExamAttemptData> getQuestionsForExam(final long academyId, final long userId) {
    final String _sql = "SELECT * FROM courses WHERE academyId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, academyId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFastForwardAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "fastForwardAllowed");
      final int _cursorIndexOfManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "managed");
      final List<ExamAttemptData> _result = new ArrayList<ExamAttemptData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExamAttemptData _item;
        _item = new ExamAttemptData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setUserId(_tmpId);
        final long _tmpAcademyId;
        _tmpAcademyId = _cursor.getLong(_cursorIndexOfAcademyId);
        _item.setExamId(_tmpAcademyId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setAttemptId(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setExamTitle(_tmpTitle);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _item.setExamDescription(_tmpImageURL);
        final boolean _tmpFastForwardAllowed;
        final int _tmp_fastForwardAllowed;
        _tmp_fastForwardAllowed = _cursor.getInt(_cursorIndexOfFastForwardAllowed);
        _tmpFastForwardAllowed = _tmp_fastForwardAllowed != 0;
        _item.setSubmitted(_tmpFastForwardAllowed);
        final boolean _tmpManaged;
        final int _tmp_managed;
        _tmp_managed = _cursor.getInt(_cursorIndexOfManaged);
        _tmpManaged = _tmp_managed != 0;
        _item.setGraded(_tmpManaged);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lectureSync rows for the listed lectures that match course, user and state.
  // Example: lectureIds [3, 4] gives 5 parameters, 3 and 4 at 1 and 2, then courseId, userId and
  // state at 3, 4 and 5.
  @Override
  public List<LectureSync> filterAttempts(final List lectureIds, final long courseId, final long userId, final int state) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lectureSync WHERE lectureId IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND courseId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND state = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The pooled query must be sized for every placeholder: one per list element plus the three
    // fixed ones.
    final int _argCount = 3 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null entry binds NULL and matches no row. A non-Long element throws a ClassCastException
    // before the query runs.
    for (Long _item : (List<Long>) lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _statement.bindLong(_argIndex, courseId);
    _argIndex ++;
    _statement.bindLong(_argIndex, userId);
    _argIndex ++;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAdditionalViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalViewCount");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfTotalPages = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPages");
      final int _cursorIndexOfLastAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttempt");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfAdditionalRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalRealTime");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfIsScormSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isScormSynced");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item;
        _item = new LectureSync();
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setSyncState(_tmpState);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setLectureId(_tmpLectureId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpAdditionalViewCount;
        _tmpAdditionalViewCount = _cursor.getLong(_cursorIndexOfAdditionalViewCount);
        _item.setAdditionalViewCount(_tmpAdditionalViewCount);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setPage(_tmpPage);
        final long _tmpTotalPages;
        _tmpTotalPages = _cursor.getLong(_cursorIndexOfTotalPages);
        _item.setTotalPages(_tmpTotalPages);
        final long _tmpLastAttempt;
        _tmpLastAttempt = _cursor.getLong(_cursorIndexOfLastAttempt);
        _item.setLastAttempt(_tmpLastAttempt);
        final double _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getDouble(_cursorIndexOfCurrentTime);
        _item.setCurrentTime(_tmpCurrentTime);
        final double _tmpAdditionalRealTime;
        _tmpAdditionalRealTime = _cursor.getDouble(_cursorIndexOfAdditionalRealTime);
        _item.setAdditionalRealTime(_tmpAdditionalRealTime);
        final String _tmpExtraData;
        if (_cursor.isNull(_cursorIndexOfExtraData)) {
          _tmpExtraData = null;
        } else {
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        }
        _item.setExtraData(_tmpExtraData);
        final int _tmpIsScormSynced;
        _tmpIsScormSynced = _cursor.getInt(_cursorIndexOfIsScormSynced);
        _item.setScormSynced(_tmpIsScormSynced);
        final String _tmpRegistrationId;
        if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
          _tmpRegistrationId = null;
        } else {
          _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        }
        _item.setRegistrationId(_tmpRegistrationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the coaching-form answer for one session, academy, form item and user, or null when
  // none is stored.
  @Override
  public FormOutcome getFormOutcome(final long sessionId, final long academyId, final long formItemId, final long userId) {
    final String _sql = "SELECT * FROM coachingFormAnswerSync WHERE sessionId = ? AND academyId = ? AND formItemId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, academyId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, formItemId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
      final int _cursorIndexOfFormItemClosedEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemClosedEnded");
      final int _cursorIndexOfFormItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemId");
      final int _cursorIndexOfFormItemOpenEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemOpenEnded");
      final int _cursorIndexOfFormItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemState");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final FormOutcome _result;
      if(_cursor.moveToFirst()) {
        _result = new FormOutcome();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setFormId(_tmpUserId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _result.setSessionId(_tmpSessionId);
        final long _tmpAcademyId;
        _tmpAcademyId = _cursor.getLong(_cursorIndexOfAcademyId);
        _result.setAcademyId(_tmpAcademyId);
        final long _tmpFormItemClosedEnded;
        _tmpFormItemClosedEnded = _cursor.getLong(_cursorIndexOfFormItemClosedEnded);
        _result.setCloseEndedValue(_tmpFormItemClosedEnded);
        final long _tmpFormItemId;
        _tmpFormItemId = _cursor.getLong(_cursorIndexOfFormItemId);
        _result.setItemId(_tmpFormItemId);
        final String _tmpFormItemOpenEnded;
        if (_cursor.isNull(_cursorIndexOfFormItemOpenEnded)) {
          _tmpFormItemOpenEnded = null;
        } else {
          _tmpFormItemOpenEnded = _cursor.getString(_cursorIndexOfFormItemOpenEnded);
        }
        _result.setOpenEndedText(_tmpFormItemOpenEnded);
        final int _tmpFormItemState;
        _tmpFormItemState = _cursor.getInt(_cursorIndexOfFormItemState);
        _result.setState(_tmpFormItemState);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        // isLocked is read into setPoints because the insert binder fills isLocked from getPoints.
        _result.setPoints(_tmpIsLocked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the stored answer for one attempt, exam, question and user, or null when none exists.
  @Override
  public ExamAnswer getExamAnswer(final long attemptId, final long examId, final long questionId, final long userId) {
    final String _sql = "SELECT * FROM examAnswerSync WHERE attemptId = ? AND examId = ? AND questionId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, examId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, questionId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfAnswerAsArray = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsArray");
      final int _cursorIndexOfAnswerAsNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsNumber");
      final int _cursorIndexOfAnswerAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsString");
      final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
      final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
      final int _cursorIndexOfRealStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "realStatus");
      final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSpendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "spendTime");
      final ExamAnswer _result;
      if(_cursor.moveToFirst()) {
        _result = new ExamAnswer();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setQuestionId(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _result.setAttemptId(_tmpAttemptId);
        final String _tmpAnswerAsArray;
        if (_cursor.isNull(_cursorIndexOfAnswerAsArray)) {
          _tmpAnswerAsArray = null;
        } else {
          _tmpAnswerAsArray = _cursor.getString(_cursorIndexOfAnswerAsArray);
        }
        _result.setSelectedAnswers(_tmpAnswerAsArray);
        final int _tmpAnswerAsNumber;
        _tmpAnswerAsNumber = _cursor.getInt(_cursorIndexOfAnswerAsNumber);
        _result.setChoiceIndex(_tmpAnswerAsNumber);
        final String _tmpAnswerAsString;
        if (_cursor.isNull(_cursorIndexOfAnswerAsString)) {
          _tmpAnswerAsString = null;
        } else {
          _tmpAnswerAsString = _cursor.getString(_cursorIndexOfAnswerAsString);
        }
        _result.setTextAnswer(_tmpAnswerAsString);
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        _result.setExamId(_tmpExamId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        // isLocked is read into setSequence, and questionId into setAnswerId further down,
        // mirroring the insert binder's pairing.
        _result.setSequence(_tmpIsLocked);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _result.setPoints(_tmpPoints);
        final long _tmpQuestionId;
        _tmpQuestionId = _cursor.getLong(_cursorIndexOfQuestionId);
        _result.setAnswerId(_tmpQuestionId);
        final int _tmpQuestionType;
        _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
        _result.setAnswerType(_tmpQuestionType);
        final int _tmpRealStatus;
        _tmpRealStatus = _cursor.getInt(_cursorIndexOfRealStatus);
        _result.setRealStatus(_tmpRealStatus);
        final int _tmpSectionId;
        _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
        _result.setTimeLimit(_tmpSectionId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpSpendTime;
        _tmpSpendTime = _cursor.getInt(_cursorIndexOfSpendTime);
        _result.setMaxPoints(_tmpSpendTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the download rows for the listed lectures and one user. userId sits after the list's
  // placeholders, at index list size plus one.
  @Override
  public List<OfflineContent> filterByExam(final List lectureIds, final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lectureDownloads WHERE lectureId IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : (List<Long>) lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfS3Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "s3Hash");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferId = CursorUtil.getColumnIndexOrThrow(_cursor, "transferId");
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item;
        _item = new OfflineContent();
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setContentId(_tmpLectureId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setCachedAt(_tmpUserId);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setVersion(_tmpProgress);
        final String _tmpS3Hash;
        if (_cursor.isNull(_cursorIndexOfS3Hash)) {
          _tmpS3Hash = null;
        } else {
          _tmpS3Hash = _cursor.getString(_cursorIndexOfS3Hash);
        }
        _item.setFileName(_tmpS3Hash);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpTransferId;
        _tmpTransferId = _cursor.getInt(_cursorIndexOfTransferId);
        _item.setRetryCount(_tmpTransferId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit coaching-form answers for the user with the given isLocked value. SQLite
  // treats a negative limit as no limit, and without ORDER BY which rows fill the limit is not
  // fixed.
  @Override
  public List<FormOutcome> getTimeRecords(final long userId, final int isLocked, final int limit) {
    final String _sql = "SELECT * FROM coachingFormAnswerSync WHERE userId = ? AND isLocked = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isLocked);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
      final int _cursorIndexOfFormItemClosedEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemClosedEnded");
      final int _cursorIndexOfFormItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemId");
      final int _cursorIndexOfFormItemOpenEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemOpenEnded");
      final int _cursorIndexOfFormItemState = CursorUtil.getColumnIndexOrThrow(_cursor, "formItemState");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final List<FormOutcome> _result = new ArrayList<FormOutcome>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FormOutcome _item;
        _item = new FormOutcome();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setFormId(_tmpUserId);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final long _tmpAcademyId;
        _tmpAcademyId = _cursor.getLong(_cursorIndexOfAcademyId);
        _item.setAcademyId(_tmpAcademyId);
        final long _tmpFormItemClosedEnded;
        _tmpFormItemClosedEnded = _cursor.getLong(_cursorIndexOfFormItemClosedEnded);
        _item.setCloseEndedValue(_tmpFormItemClosedEnded);
        final long _tmpFormItemId;
        _tmpFormItemId = _cursor.getLong(_cursorIndexOfFormItemId);
        _item.setItemId(_tmpFormItemId);
        final String _tmpFormItemOpenEnded;
        if (_cursor.isNull(_cursorIndexOfFormItemOpenEnded)) {
          _tmpFormItemOpenEnded = null;
        } else {
          _tmpFormItemOpenEnded = _cursor.getString(_cursorIndexOfFormItemOpenEnded);
        }
        _item.setOpenEndedText(_tmpFormItemOpenEnded);
        final int _tmpFormItemState;
        _tmpFormItemState = _cursor.getInt(_cursorIndexOfFormItemState);
        _item.setState(_tmpFormItemState);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _item.setPoints(_tmpIsLocked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one lectures row matching id and user, whatever its courseId, or null. LIMIT 1 and
  // moveToFirst mean that when several courses hold the same id, one is picked at SQLite's choice.
  @Override
  public LectureItem getAnswerByQuestion(final long lectureId, final long userId) {
    final String _sql = "SELECT * FROM lectures WHERE id = ? AND userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScormRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormRegistrationId");
      final int _cursorIndexOfScormPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormPackageId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfHasDownloadedSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDownloadedSubtitles");
      final LectureItem _result;
      if(_cursor.moveToFirst()) {
        _result = new LectureItem();
        final String _tmpScormRegistrationId;
        if (_cursor.isNull(_cursorIndexOfScormRegistrationId)) {
          _tmpScormRegistrationId = null;
        } else {
          _tmpScormRegistrationId = _cursor.getString(_cursorIndexOfScormRegistrationId);
        }
        _result.setLaunchUrl(_tmpScormRegistrationId);
        final String _tmpScormPackageId;
        if (_cursor.isNull(_cursorIndexOfScormPackageId)) {
          _tmpScormPackageId = null;
        } else {
          _tmpScormPackageId = _cursor.getString(_cursorIndexOfScormPackageId);
        }
        _result.setMimeType(_tmpScormPackageId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setCourseId(_tmpId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _result.setLectureId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setStartTime(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _result.setDescription(_tmpImageURL);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _result.setStatus(_tmpFileType);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _result.setScore(_tmpDuration);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setSortOrder(_tmpIndex);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        _result.setWeight(_tmpTime);
        final String _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        }
        _result.setExtraData(_tmpFileSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _result.setRevision(_tmpProgress);
        final long _tmpPageNumber;
        _tmpPageNumber = _cursor.getLong(_cursorIndexOfPageNumber);
        _result.setSyncedAt(_tmpPageNumber);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _result.setResumePosition(_tmpPage);
        final boolean _tmpDisabled;
        final int _tmp_disabled;
        _tmp_disabled = _cursor.getInt(_cursorIndexOfDisabled);
        _tmpDisabled = _tmp_disabled != 0;
        _result.setLocked(_tmpDisabled);
        final boolean _tmpExpired;
        final int _tmp_expired;
        _tmp_expired = _cursor.getInt(_cursorIndexOfExpired);
        _tmpExpired = _tmp_expired != 0;
        _result.setDownloaded(_tmpExpired);
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _result.setLastAccessed(_tmpDownloadedDate);
        final int _tmpHasDownloadedSubtitles;
        _tmpHasDownloadedSubtitles = _cursor.getInt(_cursorIndexOfHasDownloadedSubtitles);
        _result.setPageCount(_tmpHasDownloadedSubtitles);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit submission rows for the user with the given isLocked value, in SQLite's
  // order.
  @Override
  public List<LectureProgress> getRecentAttempts(final long userId, final int isLocked, final int limit) {
    final String _sql = "SELECT * FROM examSubmissionsSync WHERE userId = ? AND isLocked = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isLocked);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfLastQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastQuestionId");
      final int _cursorIndexOfMaxQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuestionId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSpent");
      final int _cursorIndexOfUserAttemptScore = CursorUtil.getColumnIndexOrThrow(_cursor, "userAttemptScore");
      final List<LectureProgress> _result = new ArrayList<LectureProgress>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureProgress _item;
        _item = new LectureProgress();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setLectureId(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _item.setTimeSpent(_tmpAttemptId);
        final String _tmpEndDate;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmpEndDate = null;
        } else {
          _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        _item.setTitle(_tmpEndDate);
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        _item.setPageCount(_tmpExamId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _item.setStatus(_tmpIsLocked);
        final long _tmpLastQuestionId;
        _tmpLastQuestionId = _cursor.getLong(_cursorIndexOfLastQuestionId);
        _item.setViewCount(_tmpLastQuestionId);
        final long _tmpMaxQuestionId;
        _tmpMaxQuestionId = _cursor.getLong(_cursorIndexOfMaxQuestionId);
        _item.setTotalTime(_tmpMaxQuestionId);
        final String _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        }
        _item.setUrl(_tmpProgress);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        _item.setFileSize(_tmpTimeSpent);
        final float _tmpUserAttemptScore;
        // userAttemptScore is read as a float, so a double stored by the insert returns with float
        // precision.
        _tmpUserAttemptScore = _cursor.getFloat(_cursorIndexOfUserAttemptScore);
        _item.setScore(_tmpUserAttemptScore);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lectures rows whose id is in the list and whose userId matches. Example: ids [1,
  // 2] gives parameters 1 and 2, with userId at 3.
  @Override
  public List<LectureItem> filterByUser(final List lectureIds, final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM lectures WHERE id IN (");
    final int _inputSize = lectureIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : (List<Long>) lectureIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScormRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormRegistrationId");
      final int _cursorIndexOfScormPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormPackageId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfHasDownloadedSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDownloadedSubtitles");
      final List<LectureItem> _result = new ArrayList<LectureItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureItem _item;
        _item = new LectureItem();
        final String _tmpScormRegistrationId;
        if (_cursor.isNull(_cursorIndexOfScormRegistrationId)) {
          _tmpScormRegistrationId = null;
        } else {
          _tmpScormRegistrationId = _cursor.getString(_cursorIndexOfScormRegistrationId);
        }
        _item.setLaunchUrl(_tmpScormRegistrationId);
        final String _tmpScormPackageId;
        if (_cursor.isNull(_cursorIndexOfScormPackageId)) {
          _tmpScormPackageId = null;
        } else {
          _tmpScormPackageId = _cursor.getString(_cursorIndexOfScormPackageId);
        }
        _item.setMimeType(_tmpScormPackageId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setCourseId(_tmpId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setLectureId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setStartTime(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _item.setDescription(_tmpImageURL);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setStatus(_tmpFileType);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _item.setScore(_tmpDuration);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setSortOrder(_tmpIndex);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        _item.setWeight(_tmpTime);
        final String _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setExtraData(_tmpFileSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setRevision(_tmpProgress);
        final long _tmpPageNumber;
        _tmpPageNumber = _cursor.getLong(_cursorIndexOfPageNumber);
        _item.setSyncedAt(_tmpPageNumber);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setResumePosition(_tmpPage);
        final boolean _tmpDisabled;
        final int _tmp_disabled;
        _tmp_disabled = _cursor.getInt(_cursorIndexOfDisabled);
        _tmpDisabled = _tmp_disabled != 0;
        _item.setLocked(_tmpDisabled);
        final boolean _tmpExpired;
        final int _tmp_expired;
        _tmp_expired = _cursor.getInt(_cursorIndexOfExpired);
        _tmpExpired = _tmp_expired != 0;
        _item.setDownloaded(_tmpExpired);
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _item.setLastAccessed(_tmpDownloadedDate);
        final int _tmpHasDownloadedSubtitles;
        _tmpHasDownloadedSubtitles = _cursor.getInt(_cursorIndexOfHasDownloadedSubtitles);
        _item.setPageCount(_tmpHasDownloadedSubtitles);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lectureSync row matching lecture, course, user and state, or null. A row with a
  // different state is not returned even when the other keys match.
  @Override
  public LectureSync getExamResult(final long lectureId, final long courseId, final long userId, final int state) {
    final String _sql = "SELECT * FROM lectureSync WHERE lectureId = ? AND courseId = ? AND userId = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAdditionalViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalViewCount");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfTotalPages = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPages");
      final int _cursorIndexOfLastAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttempt");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfAdditionalRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalRealTime");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfIsScormSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isScormSynced");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final LectureSync _result;
      if(_cursor.moveToFirst()) {
        _result = new LectureSync();
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setSyncState(_tmpState);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _result.setLectureId(_tmpLectureId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _result.setCourseId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final long _tmpAdditionalViewCount;
        _tmpAdditionalViewCount = _cursor.getLong(_cursorIndexOfAdditionalViewCount);
        _result.setAdditionalViewCount(_tmpAdditionalViewCount);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _result.setProgress(_tmpProgress);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _result.setPage(_tmpPage);
        final long _tmpTotalPages;
        _tmpTotalPages = _cursor.getLong(_cursorIndexOfTotalPages);
        _result.setTotalPages(_tmpTotalPages);
        final long _tmpLastAttempt;
        _tmpLastAttempt = _cursor.getLong(_cursorIndexOfLastAttempt);
        _result.setLastAttempt(_tmpLastAttempt);
        final double _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getDouble(_cursorIndexOfCurrentTime);
        _result.setCurrentTime(_tmpCurrentTime);
        final double _tmpAdditionalRealTime;
        _tmpAdditionalRealTime = _cursor.getDouble(_cursorIndexOfAdditionalRealTime);
        _result.setAdditionalRealTime(_tmpAdditionalRealTime);
        final String _tmpExtraData;
        if (_cursor.isNull(_cursorIndexOfExtraData)) {
          _tmpExtraData = null;
        } else {
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        }
        _result.setExtraData(_tmpExtraData);
        final int _tmpIsScormSynced;
        _tmpIsScormSynced = _cursor.getInt(_cursorIndexOfIsScormSynced);
        _result.setScormSynced(_tmpIsScormSynced);
        final String _tmpRegistrationId;
        if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
          _tmpRegistrationId = null;
        } else {
          _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        }
        _result.setRegistrationId(_tmpRegistrationId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit time-spent rows for the user with the given isLocked value, with no fixed
  // order.
  @Override
  public List<SessionWindow> getPagedAttempts(final long userId, final int isLocked, final int limit) {
    final String _sql = "SELECT * FROM examTimeSpentSync WHERE userId = ? AND isLocked = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isLocked);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSpent");
      final List<SessionWindow> _result = new ArrayList<SessionWindow>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SessionWindow _item;
        _item = new SessionWindow();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setLastSeen(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _item.setStartTime(_tmpAttemptId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _item.setCount(_tmpIsLocked);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        _item.setEndTime(_tmpTimeSpent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one course's lectures for the user, sorted by the `index` column in ascending order.
  // Rows with equal index values come out in no fixed order.
  @Override
  public List<LectureItem> getFormOutcomes(final long courseId, final long userId) {
    // `index` must stay quoted in backticks, because INDEX is an SQL keyword and the unquoted form
    // would not parse.
    final String _sql = "SELECT * FROM lectures WHERE courseId = ? AND userId = ? ORDER BY `index`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScormRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormRegistrationId");
      final int _cursorIndexOfScormPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormPackageId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfHasDownloadedSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDownloadedSubtitles");
      final List<LectureItem> _result = new ArrayList<LectureItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureItem _item;
        _item = new LectureItem();
        final String _tmpScormRegistrationId;
        if (_cursor.isNull(_cursorIndexOfScormRegistrationId)) {
          _tmpScormRegistrationId = null;
        } else {
          _tmpScormRegistrationId = _cursor.getString(_cursorIndexOfScormRegistrationId);
        }
        _item.setLaunchUrl(_tmpScormRegistrationId);
        final String _tmpScormPackageId;
        if (_cursor.isNull(_cursorIndexOfScormPackageId)) {
          _tmpScormPackageId = null;
        } else {
          _tmpScormPackageId = _cursor.getString(_cursorIndexOfScormPackageId);
        }
        _item.setMimeType(_tmpScormPackageId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setCourseId(_tmpId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setLectureId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setStartTime(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _item.setDescription(_tmpImageURL);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _item.setStatus(_tmpFileType);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _item.setScore(_tmpDuration);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setSortOrder(_tmpIndex);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        _item.setWeight(_tmpTime);
        final String _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        }
        _item.setExtraData(_tmpFileSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setRevision(_tmpProgress);
        final long _tmpPageNumber;
        _tmpPageNumber = _cursor.getLong(_cursorIndexOfPageNumber);
        _item.setSyncedAt(_tmpPageNumber);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setResumePosition(_tmpPage);
        final boolean _tmpDisabled;
        final int _tmp_disabled;
        _tmp_disabled = _cursor.getInt(_cursorIndexOfDisabled);
        _tmpDisabled = _tmp_disabled != 0;
        _item.setLocked(_tmpDisabled);
        final boolean _tmpExpired;
        final int _tmp_expired;
        _tmp_expired = _cursor.getInt(_cursorIndexOfExpired);
        _tmpExpired = _tmp_expired != 0;
        _item.setDownloaded(_tmpExpired);
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _item.setLastAccessed(_tmpDownloadedDate);
        final int _tmpHasDownloadedSubtitles;
        _tmpHasDownloadedSubtitles = _cursor.getInt(_cursorIndexOfHasDownloadedSubtitles);
        _item.setPageCount(_tmpHasDownloadedSubtitles);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the lectures row for the full three-column key, or null. This is the same key the
  // update adapter matches on, so it finds the row that updateAnswer would rewrite.
  @Override
  public LectureItem getLectureItem(final long lectureId, final long courseId, final long userId) {
    final String _sql = "SELECT * FROM lectures WHERE id = ? AND courseId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScormRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormRegistrationId");
      final int _cursorIndexOfScormPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "scormPackageId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pageNumber");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "disabled");
      final int _cursorIndexOfExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "expired");
      final int _cursorIndexOfDownloadedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadedDate");
      final int _cursorIndexOfHasDownloadedSubtitles = CursorUtil.getColumnIndexOrThrow(_cursor, "hasDownloadedSubtitles");
      final LectureItem _result;
      if(_cursor.moveToFirst()) {
        _result = new LectureItem();
        final String _tmpScormRegistrationId;
        if (_cursor.isNull(_cursorIndexOfScormRegistrationId)) {
          _tmpScormRegistrationId = null;
        } else {
          _tmpScormRegistrationId = _cursor.getString(_cursorIndexOfScormRegistrationId);
        }
        _result.setLaunchUrl(_tmpScormRegistrationId);
        final String _tmpScormPackageId;
        if (_cursor.isNull(_cursorIndexOfScormPackageId)) {
          _tmpScormPackageId = null;
        } else {
          _tmpScormPackageId = _cursor.getString(_cursorIndexOfScormPackageId);
        }
        _result.setMimeType(_tmpScormPackageId);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setCourseId(_tmpId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _result.setLectureId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setStartTime(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmpTitle);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmpType);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _result.setDescription(_tmpImageURL);
        final String _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getString(_cursorIndexOfFileType);
        }
        _result.setStatus(_tmpFileType);
        final double _tmpDuration;
        _tmpDuration = _cursor.getDouble(_cursorIndexOfDuration);
        _result.setScore(_tmpDuration);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setSortOrder(_tmpIndex);
        final double _tmpTime;
        _tmpTime = _cursor.getDouble(_cursorIndexOfTime);
        _result.setWeight(_tmpTime);
        final String _tmpFileSize;
        if (_cursor.isNull(_cursorIndexOfFileSize)) {
          _tmpFileSize = null;
        } else {
          _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        }
        _result.setExtraData(_tmpFileSize);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _result.setRevision(_tmpProgress);
        final long _tmpPageNumber;
        _tmpPageNumber = _cursor.getLong(_cursorIndexOfPageNumber);
        _result.setSyncedAt(_tmpPageNumber);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _result.setResumePosition(_tmpPage);
        final boolean _tmpDisabled;
        final int _tmp_disabled;
        _tmp_disabled = _cursor.getInt(_cursorIndexOfDisabled);
        _tmpDisabled = _tmp_disabled != 0;
        _result.setLocked(_tmpDisabled);
        final boolean _tmpExpired;
        final int _tmp_expired;
        _tmp_expired = _cursor.getInt(_cursorIndexOfExpired);
        _tmpExpired = _tmp_expired != 0;
        _result.setDownloaded(_tmpExpired);
        final long _tmpDownloadedDate;
        _tmpDownloadedDate = _cursor.getLong(_cursorIndexOfDownloadedDate);
        _result.setLastAccessed(_tmpDownloadedDate);
        final int _tmpHasDownloadedSubtitles;
        _tmpHasDownloadedSubtitles = _cursor.getInt(_cursorIndexOfHasDownloadedSubtitles);
        _result.setPageCount(_tmpHasDownloadedSubtitles);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every download row of every user. The pooled query is acquired with zero arguments
  // because nothing is bound.
  @Override
  public List<OfflineContent> getAllPending() {
    final String _sql = "SELECT * FROM lectureDownloads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfS3Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "s3Hash");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferId = CursorUtil.getColumnIndexOrThrow(_cursor, "transferId");
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item;
        _item = new OfflineContent();
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setContentId(_tmpLectureId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setCachedAt(_tmpUserId);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setVersion(_tmpProgress);
        final String _tmpS3Hash;
        if (_cursor.isNull(_cursorIndexOfS3Hash)) {
          _tmpS3Hash = null;
        } else {
          _tmpS3Hash = _cursor.getString(_cursorIndexOfS3Hash);
        }
        _item.setFileName(_tmpS3Hash);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpTransferId;
        _tmpTransferId = _cursor.getInt(_cursorIndexOfTransferId);
        _item.setRetryCount(_tmpTransferId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the user's lectureSync rows in the given state, except those whose type equals
  // scormType and that are already synced. A null scormType, or a row whose type is NULL, makes
  // type != ? NULL, so such rows are kept only when isScormSynced is 0.
  @Override
  public List<LectureSync> getAttemptsByKey(final long userId, final int state, final String scormType) {
    final String _sql = "SELECT * FROM lectureSync WHERE userId = ? AND state = ? AND (type != ? OR isScormSynced = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    _argIndex = 3;
    if (scormType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, scormType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAdditionalViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalViewCount");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfTotalPages = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPages");
      final int _cursorIndexOfLastAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttempt");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfAdditionalRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalRealTime");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfIsScormSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isScormSynced");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item;
        _item = new LectureSync();
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setSyncState(_tmpState);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setLectureId(_tmpLectureId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpAdditionalViewCount;
        _tmpAdditionalViewCount = _cursor.getLong(_cursorIndexOfAdditionalViewCount);
        _item.setAdditionalViewCount(_tmpAdditionalViewCount);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setPage(_tmpPage);
        final long _tmpTotalPages;
        _tmpTotalPages = _cursor.getLong(_cursorIndexOfTotalPages);
        _item.setTotalPages(_tmpTotalPages);
        final long _tmpLastAttempt;
        _tmpLastAttempt = _cursor.getLong(_cursorIndexOfLastAttempt);
        _item.setLastAttempt(_tmpLastAttempt);
        final double _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getDouble(_cursorIndexOfCurrentTime);
        _item.setCurrentTime(_tmpCurrentTime);
        final double _tmpAdditionalRealTime;
        _tmpAdditionalRealTime = _cursor.getDouble(_cursorIndexOfAdditionalRealTime);
        _item.setAdditionalRealTime(_tmpAdditionalRealTime);
        final String _tmpExtraData;
        if (_cursor.isNull(_cursorIndexOfExtraData)) {
          _tmpExtraData = null;
        } else {
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        }
        _item.setExtraData(_tmpExtraData);
        final int _tmpIsScormSynced;
        _tmpIsScormSynced = _cursor.getInt(_cursorIndexOfIsScormSynced);
        _item.setScormSynced(_tmpIsScormSynced);
        final String _tmpRegistrationId;
        if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
          _tmpRegistrationId = null;
        } else {
          _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        }
        _item.setRegistrationId(_tmpRegistrationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the courses row whose id equals courseId for the user, or null. LIMIT 1 stops after
  // the first match.
  @Override
  public ExamAttemptData getExamAttemptData(final long courseId, final long userId) {
    final String _sql = "SELECT * FROM courses WHERE id = ? AND userId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, courseId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAcademyId = CursorUtil.getColumnIndexOrThrow(_cursor, "academyId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageURL = CursorUtil.getColumnIndexOrThrow(_cursor, "imageURL");
      final int _cursorIndexOfFastForwardAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "fastForwardAllowed");
      final int _cursorIndexOfManaged = CursorUtil.getColumnIndexOrThrow(_cursor, "managed");
      final ExamAttemptData _result;
      if(_cursor.moveToFirst()) {
        _result = new ExamAttemptData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setUserId(_tmpId);
        final long _tmpAcademyId;
        _tmpAcademyId = _cursor.getLong(_cursorIndexOfAcademyId);
        _result.setExamId(_tmpAcademyId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setAttemptId(_tmpUserId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setExamTitle(_tmpTitle);
        final String _tmpImageURL;
        if (_cursor.isNull(_cursorIndexOfImageURL)) {
          _tmpImageURL = null;
        } else {
          _tmpImageURL = _cursor.getString(_cursorIndexOfImageURL);
        }
        _result.setExamDescription(_tmpImageURL);
        final boolean _tmpFastForwardAllowed;
        final int _tmp_fastForwardAllowed;
        _tmp_fastForwardAllowed = _cursor.getInt(_cursorIndexOfFastForwardAllowed);
        _tmpFastForwardAllowed = _tmp_fastForwardAllowed != 0;
        _result.setSubmitted(_tmpFastForwardAllowed);
        final boolean _tmpManaged;
        final int _tmp_managed;
        _tmp_managed = _cursor.getInt(_cursorIndexOfManaged);
        _tmpManaged = _tmp_managed != 0;
        _result.setGraded(_tmpManaged);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the download rows for one lecture across all users, since userId is not filtered.
  @Override
  public List<OfflineContent> getExamAttempts(final long lectureId) {
    final String _sql = "SELECT * FROM lectureDownloads WHERE lectureId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lectureId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfS3Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "s3Hash");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfTransferId = CursorUtil.getColumnIndexOrThrow(_cursor, "transferId");
      final List<OfflineContent> _result = new ArrayList<OfflineContent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineContent _item;
        _item = new OfflineContent();
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setContentId(_tmpLectureId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setCachedAt(_tmpUserId);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setVersion(_tmpProgress);
        final String _tmpS3Hash;
        if (_cursor.isNull(_cursorIndexOfS3Hash)) {
          _tmpS3Hash = null;
        } else {
          _tmpS3Hash = _cursor.getString(_cursorIndexOfS3Hash);
        }
        _item.setFileName(_tmpS3Hash);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final int _tmpTransferId;
        _tmpTransferId = _cursor.getInt(_cursorIndexOfTransferId);
        _item.setRetryCount(_tmpTransferId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the subtitle rows whose filename matches key as a LIKE pattern. % and _ act as
  // wildcards, and a null key returns an empty list.
  @Override
  public List<LectureAttachment> getRecordsByKey(final String key) {
    final String _sql = "SELECT * FROM videoSubtitles WHERE filename LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBucket = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket");
      final int _cursorIndexOfFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "languageCode");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final List<LectureAttachment> _result = new ArrayList<LectureAttachment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureAttachment _item;
        _item = new LectureAttachment();
        final String _tmpBucket;
        if (_cursor.isNull(_cursorIndexOfBucket)) {
          _tmpBucket = null;
        } else {
          _tmpBucket = _cursor.getString(_cursorIndexOfBucket);
        }
        // Each column feeds the setter that mirrors the insert binder: bucket to setName, filename
        // to setCacheKey, language to setMimeType, languageCode to setUrl, path to setFileName.
        _item.setName(_tmpBucket);
        final String _tmpFilename;
        if (_cursor.isNull(_cursorIndexOfFilename)) {
          _tmpFilename = null;
        } else {
          _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
        }
        _item.setCacheKey(_tmpFilename);
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item.setMimeType(_tmpLanguage);
        final String _tmpLanguageCode;
        if (_cursor.isNull(_cursorIndexOfLanguageCode)) {
          _tmpLanguageCode = null;
        } else {
          _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        }
        _item.setUrl(_tmpLanguageCode);
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setFileName(_tmpPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the submission row for one attempt, exam and user, or null when there is none.
  @Override
  public LectureProgress getSubmission(final long attemptId, final long examId, final long userId) {
    final String _sql = "SELECT * FROM examSubmissionsSync WHERE attemptId = ? AND examId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, attemptId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, examId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfLastQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastQuestionId");
      final int _cursorIndexOfMaxQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "maxQuestionId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSpent");
      final int _cursorIndexOfUserAttemptScore = CursorUtil.getColumnIndexOrThrow(_cursor, "userAttemptScore");
      final LectureProgress _result;
      if(_cursor.moveToFirst()) {
        _result = new LectureProgress();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setLectureId(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _result.setTimeSpent(_tmpAttemptId);
        final String _tmpEndDate;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmpEndDate = null;
        } else {
          _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        _result.setTitle(_tmpEndDate);
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        _result.setPageCount(_tmpExamId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _result.setStatus(_tmpIsLocked);
        final long _tmpLastQuestionId;
        _tmpLastQuestionId = _cursor.getLong(_cursorIndexOfLastQuestionId);
        _result.setViewCount(_tmpLastQuestionId);
        final long _tmpMaxQuestionId;
        _tmpMaxQuestionId = _cursor.getLong(_cursorIndexOfMaxQuestionId);
        _result.setTotalTime(_tmpMaxQuestionId);
        final String _tmpProgress;
        if (_cursor.isNull(_cursorIndexOfProgress)) {
          _tmpProgress = null;
        } else {
          _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        }
        _result.setUrl(_tmpProgress);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        _result.setFileSize(_tmpTimeSpent);
        final float _tmpUserAttemptScore;
        _tmpUserAttemptScore = _cursor.getFloat(_cursorIndexOfUserAttemptScore);
        _result.setScore(_tmpUserAttemptScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every lectureSync row for the user in the given state, whatever its type or sync flag.
  @Override
  public List<LectureSync> getAnswersByAttempt(final long userId, final int state) {
    final String _sql = "SELECT * FROM lectureSync WHERE userId = ? AND state = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, state);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLectureId = CursorUtil.getColumnIndexOrThrow(_cursor, "lectureId");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "courseId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAdditionalViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalViewCount");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page");
      final int _cursorIndexOfTotalPages = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPages");
      final int _cursorIndexOfLastAttempt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastAttempt");
      final int _cursorIndexOfCurrentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTime");
      final int _cursorIndexOfAdditionalRealTime = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalRealTime");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfIsScormSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "isScormSynced");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      final List<LectureSync> _result = new ArrayList<LectureSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LectureSync _item;
        _item = new LectureSync();
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setSyncState(_tmpState);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final long _tmpLectureId;
        _tmpLectureId = _cursor.getLong(_cursorIndexOfLectureId);
        _item.setLectureId(_tmpLectureId);
        final long _tmpCourseId;
        _tmpCourseId = _cursor.getLong(_cursorIndexOfCourseId);
        _item.setCourseId(_tmpCourseId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpAdditionalViewCount;
        _tmpAdditionalViewCount = _cursor.getLong(_cursorIndexOfAdditionalViewCount);
        _item.setAdditionalViewCount(_tmpAdditionalViewCount);
        final double _tmpProgress;
        _tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final long _tmpPage;
        _tmpPage = _cursor.getLong(_cursorIndexOfPage);
        _item.setPage(_tmpPage);
        final long _tmpTotalPages;
        _tmpTotalPages = _cursor.getLong(_cursorIndexOfTotalPages);
        _item.setTotalPages(_tmpTotalPages);
        final long _tmpLastAttempt;
        _tmpLastAttempt = _cursor.getLong(_cursorIndexOfLastAttempt);
        _item.setLastAttempt(_tmpLastAttempt);
        final double _tmpCurrentTime;
        _tmpCurrentTime = _cursor.getDouble(_cursorIndexOfCurrentTime);
        _item.setCurrentTime(_tmpCurrentTime);
        final double _tmpAdditionalRealTime;
        _tmpAdditionalRealTime = _cursor.getDouble(_cursorIndexOfAdditionalRealTime);
        _item.setAdditionalRealTime(_tmpAdditionalRealTime);
        final String _tmpExtraData;
        if (_cursor.isNull(_cursorIndexOfExtraData)) {
          _tmpExtraData = null;
        } else {
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        }
        _item.setExtraData(_tmpExtraData);
        final int _tmpIsScormSynced;
        _tmpIsScormSynced = _cursor.getInt(_cursorIndexOfIsScormSynced);
        _item.setScormSynced(_tmpIsScormSynced);
        final String _tmpRegistrationId;
        if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
          _tmpRegistrationId = null;
        } else {
          _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        }
        _item.setRegistrationId(_tmpRegistrationId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit answer rows for the user with the given isLocked value. Without ORDER BY,
  // repeated calls may return different subsets.
  @Override
  public List<ExamAnswer> getPagedAnswers(final long userId, final int isLocked, final int limit) {
    final String _sql = "SELECT * FROM examAnswerSync WHERE userId = ? AND isLocked = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, isLocked);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAttemptId = CursorUtil.getColumnIndexOrThrow(_cursor, "attemptId");
      final int _cursorIndexOfAnswerAsArray = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsArray");
      final int _cursorIndexOfAnswerAsNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsNumber");
      final int _cursorIndexOfAnswerAsString = CursorUtil.getColumnIndexOrThrow(_cursor, "answerAsString");
      final int _cursorIndexOfExamId = CursorUtil.getColumnIndexOrThrow(_cursor, "examId");
      final int _cursorIndexOfIsLocked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocked");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfQuestionId = CursorUtil.getColumnIndexOrThrow(_cursor, "questionId");
      final int _cursorIndexOfQuestionType = CursorUtil.getColumnIndexOrThrow(_cursor, "questionType");
      final int _cursorIndexOfRealStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "realStatus");
      final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfSpendTime = CursorUtil.getColumnIndexOrThrow(_cursor, "spendTime");
      final List<ExamAnswer> _result = new ArrayList<ExamAnswer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExamAnswer _item;
        _item = new ExamAnswer();
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setQuestionId(_tmpUserId);
        final long _tmpAttemptId;
        _tmpAttemptId = _cursor.getLong(_cursorIndexOfAttemptId);
        _item.setAttemptId(_tmpAttemptId);
        final String _tmpAnswerAsArray;
        if (_cursor.isNull(_cursorIndexOfAnswerAsArray)) {
          _tmpAnswerAsArray = null;
        } else {
          _tmpAnswerAsArray = _cursor.getString(_cursorIndexOfAnswerAsArray);
        }
        _item.setSelectedAnswers(_tmpAnswerAsArray);
        final int _tmpAnswerAsNumber;
        _tmpAnswerAsNumber = _cursor.getInt(_cursorIndexOfAnswerAsNumber);
        _item.setChoiceIndex(_tmpAnswerAsNumber);
        final String _tmpAnswerAsString;
        if (_cursor.isNull(_cursorIndexOfAnswerAsString)) {
          _tmpAnswerAsString = null;
        } else {
          _tmpAnswerAsString = _cursor.getString(_cursorIndexOfAnswerAsString);
        }
        _item.setTextAnswer(_tmpAnswerAsString);
        final long _tmpExamId;
        _tmpExamId = _cursor.getLong(_cursorIndexOfExamId);
        _item.setExamId(_tmpExamId);
        final int _tmpIsLocked;
        _tmpIsLocked = _cursor.getInt(_cursorIndexOfIsLocked);
        _item.setSequence(_tmpIsLocked);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _item.setPoints(_tmpPoints);
        final long _tmpQuestionId;
        _tmpQuestionId = _cursor.getLong(_cursorIndexOfQuestionId);
        _item.setAnswerId(_tmpQuestionId);
        final int _tmpQuestionType;
        _tmpQuestionType = _cursor.getInt(_cursorIndexOfQuestionType);
        _item.setAnswerType(_tmpQuestionType);
        final int _tmpRealStatus;
        _tmpRealStatus = _cursor.getInt(_cursorIndexOfRealStatus);
        _item.setRealStatus(_tmpRealStatus);
        final int _tmpSectionId;
        _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
        _item.setTimeLimit(_tmpSectionId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpSpendTime;
        _tmpSpendTime = _cursor.getInt(_cursorIndexOfSpendTime);
        _item.setMaxPoints(_tmpSpendTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an immutable empty list of classes. Adding to it throws UnsupportedOperationException.
  public static List<Class<?>> emptyList() {
    return Collections.emptyList();
  }
}
