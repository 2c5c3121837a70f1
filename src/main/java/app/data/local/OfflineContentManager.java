/*
 * Runs reads and writes against one ExamDataSource on background threads, with each public method
 * after the constructor starting one static AsyncTask that carries the data source and the call's
 * arguments. Write methods return at once and give no completion signal, except clearCache, which
 * reports through ClearCallback on the main thread. Read methods return a raw MutableLiveData, and
 * the task fills it with postValue when it finishes. Several tasks look up a stored row first and
 * then either update it value by value or save the whole object. The course loaders join stored
 * items with OfflineContent and LectureSync rows by matching course id against content id or
 * lecture id.
 */
package app.data.local;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.resources2.Academy;
import app.resources2.Course;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds no state besides the shared data source, so every task gets all it needs through its
 * constructor, and calls made on this object can overlap freely.
 */
public class OfflineContentManager {

    /**
     * Passed into every task's constructor, and each task then keeps its own reference for the
     * background call.
     */
    private final ExamDataSource dao;

    /**
     * Every task calls dao in doInBackground without a null check, so a null data source fails
     * only later, on the background thread.
     */
    public OfflineContentManager(ExamDataSource dao) {
        this.dao = dao;
    }

    // ================================================================
    //  CONTENT DOWNLOAD QUEUE
    // ================================================================

    /** Loads a stored item for the current user, sets its flag and saves it again. */
    public void updateItemFlag(final long itemId, final boolean flag) {
        // Returns before the write happens, so reading the item straight after this call may still
        // show the old flag.
        new SetItemFlagTask(dao, itemId, flag).execute();
    }

    /**
     * The task is a static nested class, so it holds no reference to the manager; the data source
     * and arguments copied into its fields are all it uses. The other tasks follow the same
     * pattern.
     */
    static class SetItemFlagTask extends AsyncTask<Void, Void, Void> {
        private ExamDataSource dao;
        private long itemId;
        private boolean flag;

        public SetItemFlagTask(ExamDataSource dao, long itemId, boolean flag) {
            this.dao = dao;
            this.itemId = itemId;
            this.flag = flag;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The lookup is keyed by the current application user, not by a user passed in. A
            // missing row makes item null, and then nothing is saved.
            LectureItem item = dao.getAnswerByQuestion(itemId, Application_Schoox.getInstance().getUserId());
            if (item == null) {
                return null;
            }
            // The whole loaded item goes back through addAnswer, the same save call used by
            // RefreshCourseTask and SaveItemTask, not just the changed flag.
            item.setDownloaded(flag);
            dao.addAnswer(item);
            return null;
        }
    }

    /** Reset stored offline content of a user.
     *  Items with version == -1 are reset and their entry updated; items with
     *  retryCount > 0 have their version and retry counter cleared. */
    public void resetStuckItems(final long userId) {
        new ResetStuckTask(dao, userId).execute();
    }

    static class ResetStuckTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;

        public ResetStuckTask(ExamDataSource dao, long userId) {
            this.dao = dao;
            this.userId = userId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Items are indexed by course id so that each offline row found below can reach its
            // item. When two items share a course id, the later one in list order replaces the
            // earlier: items A and B both on course 5 leave {5: B}.
            List<LectureItem> items = dao.getExamAnswers(userId);
            Map<Long, LectureItem> map = new HashMap<>();
            for (LectureItem item : items) {
                map.put(item.getCourseId(), item);
            }

            // An empty item list gives an empty key list, and whatever filterByExam returns for it
            // decides whether the loop runs at all.
            List<OfflineContent> dbItems = dao.filterByExam(new ArrayList<>(map.keySet()), userId);
            for (OfflineContent dbItem : dbItems) {
                // The two branches exclude each other and are checked in order. A row with version
                // -1 and retryCount 3 takes only the first branch. A row with version 40 and
                // retryCount 2 is set to 0/0 and saved. A row with version 40 and retryCount 0 is
                // left alone.
                if (dbItem.getVersion() == -1) {
                    dao.resetAttempt(dbItem.getContentId(), dbItem.getCachedAt());
                    // The item is found by using the offline row's content id as a course-id key,
                    // so this step depends on those two ids sharing one key space.
                    dao.updateAnswer(map.get(dbItem.getContentId()));
                } else if (dbItem.getRetryCount() > 0) {
                    dbItem.setVersion(0);
                    dbItem.setRetryCount(0);
                    dao.saveExamResult(dbItem);
                }
            }
            return null;
        }
    }

    /** Marks the item as complete when a stored attempt already reached 100,
     *  then saves it. */
    public void finishItem(final OfflineContent item) {
        // The caller's OfflineContent object is changed in place on the background thread before
        // it is saved.
        new FinishItemTask(dao, item).execute();
    }

    static class FinishItemTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final OfflineContent item;

        public FinishItemTask(ExamDataSource dao, OfflineContent item) {
            this.dao = dao;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Scans the stored attempts for the same content id and stops at the first one with
            // version 100. Only then are the version and retry count overwritten; otherwise the
            // item keeps its own values.
            List<OfflineContent> attempts = dao.getExamAttempts(item.getContentId());
            for (OfflineContent dbItem : attempts) {
                if (dbItem.getVersion() == 100) {
                    item.setVersion(100);
                    item.setRetryCount(0);
                    break;
                }
            }
            // Runs in every case, so the item is saved even when no stored attempt reached version
            // 100.
            dao.saveExamResult(item);
            return null;
        }
    }

    /** Record a download queue entry for the given file. */
    public void enqueueDownload(final String filename, final long userId, final int version) {
        // Passes a size of 0. A call with any version other than 100 therefore takes the delete
        // branch in EnqueueDownloadTask: enqueueDownload("a.zip", 7, 50) ends in
        // deleteAttemptsByName("a.zip", 50, 7).
        new EnqueueDownloadTask(dao, filename, userId, version, 0).execute();
    }

    /** Record a download queue entry for the given file with the given size. */
    public void enqueueDownloadAt(final String filename, final long userId, final int version, final long fileSize) {
        new EnqueueDownloadTask(dao, filename, userId, version, fileSize).execute();
    }

    static class EnqueueDownloadTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final String fileName;
        private final long userId;
        private final int version;
        private final long fileSize;

        public EnqueueDownloadTask(ExamDataSource dao, String fileName, long userId, int version, long fileSize) {
            this.dao = dao;
            this.fileName = fileName;
            this.userId = userId;
            this.version = version;
            this.fileSize = fileSize;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The branch depends first on version and then on size. Version 100 always goes to
            // saveAttempt with size 0, whatever fileSize was given. Any other version with a
            // positive size goes to saveLogEntry. Every remaining case, including a size of zero
            // or a negative size, deletes the matching attempts.
            if (version == 100) {
                dao.saveAttempt(fileName, version, userId, 0);
            } else if (fileSize > 0) {
                dao.saveLogEntry(fileName, version, userId, fileSize);
            } else {
                dao.deleteAttemptsByName(fileName, version, userId);
            }
            return null;
        }
    }

    // ================================================================
    //  QUIZ ANSWERS
    // ================================================================

    /** Adds the given end time to a stored record with count 0, or saves it as a new record. */
    public void updateProgress(final SessionWindow progress) {
        new UpdateProgressTask(dao, progress).execute();
    }

    static class UpdateProgressTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final SessionWindow progress;

        public UpdateProgressTask(ExamDataSource dao, SessionWindow progress) {
            this.dao = dao;
            this.progress = progress;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored record is matched on the incoming record's start time and last-seen
            // values only.
            SessionWindow attempt = dao.getExamAttempt(
                    progress.getStartTime(),
                    progress.getLastSeen()
            );

            // A match is merged only when its stored count is 0. If nothing is found, or the
            // stored count is not 0, the incoming record is saved whole instead.
            if (attempt != null && attempt.getCount() == 0) {
                // The new end time is added to the stored one rather than replacing it. A stored
                // 300 and an incoming 120 write 420, and the stored start time, last seen and
                // count of 0 are written back unchanged.
                long totalTime = progress.getEndTime() + attempt.getEndTime();
                dao.updateAttemptScore(
                        attempt.getStartTime(),
                        attempt.getLastSeen(),
                        totalTime,
                        attempt.getCount()
                );
            } else {
                dao.saveTimeRecord(progress);
            }
            return null;
        }
    }

    /** Updates the stored record when one exists with status 0, otherwise saves it as a new one. */
    public void updateRecord(final LectureProgress record) {
        new UpdateRecordTask(dao, record).execute();
    }

    static class UpdateRecordTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureProgress record;

        public UpdateRecordTask(ExamDataSource dao, LectureProgress record) {
            this.dao = dao;
            this.record = record;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored record is matched on the record's getTimeSpent, getPageCount and
            // getLectureId values, and those three values are then written back as the key of the
            // update.
            LectureProgress existing = dao.getSubmission(
                    record.getTimeSpent(),
                    record.getPageCount(),
                    record.getLectureId()
            );

            // The update path needs a stored row whose status is 0. All ten values come from the
            // incoming record, so its own status replaces the stored 0. Any other case, including
            // no row at all, saves the record as a new one.
            if (existing != null && existing.getStatus() == 0) {
                dao.saveExamAnswer(
                        record.getTimeSpent(),
                        record.getPageCount(),
                        record.getLectureId(),
                        record.getTitle(),
                        record.getViewCount(),
                        record.getTotalTime(),
                        record.getUrl(),
                        record.getFileSize(),
                        record.getScore(),
                        record.getStatus()
                );
            } else {
                dao.saveExamSubmission(record);
            }
            return null;
        }
    }

    /** Updates the stored answer row when one exists with sequence 0, otherwise saves it as a new one. */
    public void updateEntry(final ExamAnswer entry) {
        new UpdateEntryTask(dao, entry).execute();
    }

    static class UpdateEntryTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final ExamAnswer entry;

        public UpdateEntryTask(ExamDataSource dao, ExamAnswer entry) {
            this.dao = dao;
            this.entry = entry;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The four id getters form the lookup key, and the same four lead the argument list of
            // the update below.
            ExamAnswer dbEntry = dao.getExamAnswer(
                    entry.getAttemptId(),
                    entry.getExamId(),
                    entry.getAnswerId(),
                    entry.getQuestionId()
            );

            // The update path runs only for a stored row with sequence 0. The fourteen values
            // passed all come from the incoming entry, including its own sequence; otherwise the
            // entry is saved whole through saveAnswer.
            if (dbEntry != null && dbEntry.getSequence() == 0) {
                dao.saveAttemptRecord(
                        entry.getAttemptId(),
                        entry.getExamId(),
                        entry.getAnswerId(),
                        entry.getQuestionId(),
                        entry.getSelectedAnswers(),
                        entry.getChoiceIndex(),
                        entry.getTextAnswer(),
                        entry.getPoints(),
                        entry.getAnswerType(),
                        entry.getRealStatus(),
                        entry.getTimeLimit(),
                        entry.getStatus(),
                        entry.getMaxPoints(),
                        entry.getSequence()
                );
            } else {
                dao.saveAnswer(entry);
            }
            return null;
        }
    }

    // ================================================================
    //  COURSE TREE
    // ================================================================

    /** Passes a page marker to the data source on a background thread. */
    public void removeMarker(final LectureAttachment marker) {
        new RemoveMarkerTask(dao, marker).execute();
    }

    static class RemoveMarkerTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureAttachment marker;

        public RemoveMarkerTask(ExamDataSource dao, LectureAttachment marker) {
            this.dao = dao;
            this.marker = marker;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The only call is saveReport, with no lookup beforehand.
            dao.saveReport(marker);
            return null;
        }
    }

    /** Saves the course when forced or when any of its items is fully downloaded,
     *  and saves those fully downloaded items. */
    public LiveData refreshCourse(final ExamAttemptData course, final boolean force) {
        // The LiveData is raw, and observers receive the same ExamAttemptData object that the task
        // wrote. postValue delivers on the main thread, where only the last value posted before
        // delivery is seen.
        MutableLiveData result = new MutableLiveData();
        new RefreshCourseTask(dao, course, result, force).execute();
        return result;
    }

    static class RefreshCourseTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final ExamAttemptData course;
        private final MutableLiveData result;
        private final boolean force;

        public RefreshCourseTask(ExamDataSource dao, ExamAttemptData course, MutableLiveData result, boolean force) {
            this.dao = dao;
            this.course = course;
            this.result = result;
            this.force = force;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The key list comes from the course's answers-by-id map, and the second argument here
            // is course.getAttemptId(), where the other tasks pass a user id.
            ArrayList<Long> keys = new ArrayList<>(course.answersById().keySet());
            List<OfflineContent> offlineContents = dao.filterByExam(keys, course.getAttemptId());
            // The list is reused. After the query it is emptied and then refilled with only the
            // content ids whose stored version is 100, and that decides both the course save and
            // which items are saved.
            keys.clear();

            for (OfflineContent content : offlineContents) {
                if (content.getVersion() == 100) {
                    keys.add(content.getContentId());
                }
            }

            // With force false and no row at version 100, the course is not saved and the loop
            // below saves no items, yet the course is still posted to the LiveData.
            if (!keys.isEmpty() || force) {
                dao.saveExamAttempt(course);
            }

            for (LectureItem item : course.getAnswers()) {
                // Only items whose course id equals a content id at version 100 are saved. Items
                // that have no offline row, or a row at another version, are skipped.
                if (keys.contains(item.getCourseId())) {
                    dao.addAnswer(item);
                }
            }

            result.postValue(course);
            return null;
        }
    }

    /** Load a full course tree, merging the stored items with the course's own items. */
    public LiveData loadCourseTree(final Course course, final long courseId, final long userId) {
        MutableLiveData result = new MutableLiveData();
        // Both public loaders pass merge as true, so the unmerged path is never taken from here.
        // Only skipLocal differs between the two.
        new LoadCourseTask(dao, course, courseId, userId, false, true, result).execute();
        return result;
    }

    /** Load a course tree — optionally skipping the local-DB lookup. */
    public LiveData loadCourseTreeFiltered(final Course course, final long courseId, final long userId, final boolean skipLocal) {
        MutableLiveData result = new MutableLiveData();
        new LoadCourseTask(dao, course, courseId, userId, skipLocal, true, result).execute();
        return result;
    }

    static class LoadCourseTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final Course course;
        private final long courseId;
        private final long userId;
        private final boolean skipLocal;
        private final boolean merge;
        private final MutableLiveData result;

        /**
         * The constructor is package-private, unlike the other tasks' constructors, so it is
         * reached only through the two loader methods or code in the same package.
         */
        LoadCourseTask(ExamDataSource dao, Course course, long courseId, long userId, boolean skipLocal, boolean merge, MutableLiveData result) {
            this.dao = dao;
            this.course = course;
            this.courseId = courseId;
            this.userId = userId;
            this.skipLocal = skipLocal;
            this.merge = merge;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored attempt is looked up by the course's parent key and the user. The source
            // built on the next line is always made from the course, even when the stored attempt
            // is used.
            ExamAttemptData attempt = dao.getExamAttemptData(course.getParentKey(), userId);
            ExamAttemptData source = ExamAttemptData.fromAttempt(course, courseId, userId);

            // When nothing is stored or skipLocal is set, the fresh source is used as it is and
            // the whole stored-item block is skipped. Sync rows are still attached after it.
            if (attempt == null || skipLocal) {
                attempt = source;
            } else {
                // Stored items are appended to whatever list attempt.getAnswers() already holds,
                // not to a new list.
                List<LectureItem> dbAnswers = dao.getFormOutcomes(course.getParentKey(), userId);
                Map<Long, LectureItem> attemptMap = new HashMap<>();

                for (LectureItem item : dbAnswers) {
                    if (item.getPageCount() > 0) {
                        // Attachments are looked up with a LIKE-style prefix of the course id
                        // followed by "_%"; as "_" there matches any character, only the records
                        // keyed "<course id>_" are kept. Items with no pages skip the lookup, and
                        // an empty result leaves the item's attachments unchanged.
                        List<LectureAttachment> attachments = dao.getRecordsByKey(
                                item.getCourseId() + "_%"
                        );
                        attachments.removeIf(record -> !record.getCacheKey().startsWith(item.getCourseId() + "_"));
                        if (attachments != null && !attachments.isEmpty()) {
                            item.setAttachments(new ArrayList<>(attachments));
                        }
                    }
                    // The map keeps the last item for each course id, but every stored item is
                    // still added to the answer list, duplicates included.
                    attemptMap.put(item.getCourseId(), item);
                    attempt.getAnswers().add(item);
                }

                // Source items are added only when no stored item has the same course id, so the
                // stored version wins. Stored ids {3, 5} and source ids {3, 4} give stored 3,
                // stored 5 and source 4, before sorting.
                if (merge) {
                    for (LectureItem item : source.getAnswers()) {
                        if (!attemptMap.containsKey(item.getCourseId())) {
                            attempt.getAnswers().add(item);
                            attemptMap.put(item.getCourseId(), item);
                        }
                    }

                    // Items are sorted in ascending getSortOrder. Collections.sort is stable, so
                    // items with equal sort values keep their insertion order, with stored items
                    // before source items.
                    Collections.sort(attempt.getAnswers(), new Comparator<LectureItem>() {
                        @Override
                        public int compare(LectureItem answer1, LectureItem answer2) {
                            return Integer.compare(answer1.getSortOrder(), answer2.getSortOrder());
                        }
                    });
                }

                // Offline rows are fetched for every id in the map, so items added from the source
                // can also receive an OfflineContent.
                List<OfflineContent> localItems = dao.filterByExam(
                        new ArrayList<>(attemptMap.keySet()),
                        userId
                );

                for (OfflineContent content : localItems) {
                    LectureItem item = attemptMap.get(content.getContentId());
                    item.setOfflineContent(content);
                    // A readable size label is set only for a positive size; a size of zero or a
                    // negative size leaves the item's extra data as it was.
                    long fileSizeInBytes = content.getFileSize();
                    if (fileSizeInBytes > 0) {
                        item.setExtraData(FileUtils.formatFileSize(fileSizeInBytes));
                    }
                }
            }

            // The map is rebuilt from the final answer list, so sync rows reach items whichever
            // path above produced it. The query gets attempt.getUserId(), the caller's userId and
            // the literal 1.
            Map<Long, LectureItem> answerMap = attempt.answersById();
            List<LectureSync> syncItems = dao.filterAttempts(
                    new ArrayList<>(answerMap.keySet()),
                    attempt.getUserId(),
                    userId,
                    1
            );

            for (LectureSync sync : syncItems) {
                LectureItem item = answerMap.get(sync.getLectureId());
                item.setLectureSync(sync);
            }

            // The result is posted as a one-element immutable list. refreshCourse posts the bare
            // object instead, so observers of the two methods receive different shapes.
            result.postValue(Collections.singletonList(attempt));
            return null;
        }
    }

    /** Load the stored courses of a module (or all of the user's stored courses) with their items. */
    public LiveData loadModuleItems(final Academy module, final long userId) {
        // A null module makes the task load every pending attempt for the user instead of one
        // module's attempts.
        MutableLiveData result = new MutableLiveData();
        new LoadItemsTask(dao, module, userId, result).execute();
        return result;
    }

    static class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final Academy module;
        private final long userId;
        private final MutableLiveData result;

        public LoadItemsTask(ExamDataSource dao, Academy module, long userId, MutableLiveData result) {
            this.dao = dao;
            this.module = module;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<ExamAttemptData> offlineExams =
                    module != null
                            ? dao.getQuestionsForExam(module.getId(), userId)
                            : dao.getPendingAnswers(userId);

            // A null or empty query result posts an empty list, so observers of this LiveData are
            // never given null from this path.
            if (offlineExams != null && !offlineExams.isEmpty()) {
                for (ExamAttemptData offlineExam : offlineExams) {
                    // Stored items are looked up by the attempt's getUserId() value, which plays
                    // the role the parent key plays in LoadCourseTask. Unlike that task, this one
                    // adds no attachments, does no merge and does not sort.
                    List<LectureItem> dbAnswers = dao.getFormOutcomes(offlineExam.getUserId(), userId);

                    Map<Long, LectureItem> attemptMap = new HashMap<>();

                    for (LectureItem item : dbAnswers) {
                        attemptMap.put(item.getCourseId(), item);
                        offlineExam.getAnswers().add(item);
                    }

                    List<OfflineContent> localItems = dao.filterByExam(
                            new ArrayList<>(attemptMap.keySet()),
                            userId
                    );

                    // The attachment of offline rows and their size labels is the same as in
                    // LoadCourseTask, done once per attempt.
                    for (OfflineContent content : localItems) {
                        LectureItem item = attemptMap.get(content.getContentId());
                        item.setOfflineContent(content);
                        long fileSizeInBytes = content.getFileSize();
                        if (fileSizeInBytes > 0) {
                            item.setExtraData(FileUtils.formatFileSize(fileSizeInBytes));
                        }
                    }

                    List<LectureSync> syncItems = dao.filterAttempts(
                            new ArrayList<>(attemptMap.keySet()),
                            offlineExam.getUserId(),
                            userId,
                            1
                    );

                    for (LectureSync sync : syncItems) {
                        LectureItem answer = attemptMap.get(sync.getLectureId());
                        answer.setLectureSync(sync);
                    }
                }
                // The posted list holds the same attempt objects, with items, offline rows and
                // sync rows added in place.
                result.postValue(offlineExams);
            } else {
                result.postValue(new ArrayList<ExamAttemptData>());
            }

            return null;
        }
    }

    /** Load a single stored item. */
    public LiveData loadLectureItem(final long itemId, final long courseId, final long userId) {
        MutableLiveData result = new MutableLiveData();
        new LoadSingleItemTask(dao, itemId, courseId, userId, result).execute();
        return result;
    }

    static class LoadSingleItemTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long itemId;
        private final long courseId;
        private final long userId;
        private final MutableLiveData result;

        public LoadSingleItemTask(ExamDataSource dao, long itemId, long courseId, long userId, MutableLiveData result) {
            this.dao = dao;
            this.itemId = itemId;
            this.courseId = courseId;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LectureItem item = dao.getLectureItem(itemId, courseId, userId);
            // Whatever the lookup returns, null included, is posted without a check.
            result.postValue(item);
            return null;
        }
    }

    // ================================================================
    //  PAGE MARKERS
    // ================================================================

    /** Fetch all page-marker rows matching the given key prefix (e.g. "<userId>%"). */
    public LiveData loadDownloads(final long userId) {
        MutableLiveData result = new MutableLiveData();
        new LoadPrefixTask(dao, userId, result).execute();
        return result;
    }

    static class LoadPrefixTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final MutableLiveData result;

        public LoadPrefixTask(ExamDataSource dao, long userId, MutableLiveData result) {
            this.dao = dao;
            this.userId = userId;
            this.result = result;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The pattern is the decimal user id followed by "%", so user 42 gives "42%". Unlike
            // the course-id lookups, no startsWith filter follows.
            List<LectureAttachment> markers = dao.getRecordsByKey(userId + "%");
            result.postValue(markers);
            return null;
        }
    }

    // ================================================================
    //  UTILITY
    // ================================================================

    /** Updates the stored form outcome when one exists with a zero value, otherwise saves it as a new one. */
    public void insertOrUpdateAction(final FormOutcome action) {
        new InsertActionTask(dao, action).execute();
    }

    static class InsertActionTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final FormOutcome action;

        public InsertActionTask(ExamDataSource dao, FormOutcome action) {
            this.dao = dao;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FormOutcome dbAction = dao.getFormOutcome(
                    action.getSessionId(),
                    action.getAcademyId(),
                    action.getItemId(),
                    action.getFormId()
            );

            // The branches are the reverse of the other update-or-insert tasks. No stored outcome,
            // or one whose points field is not 0, saves the action whole. A stored outcome with
            // points 0 is overwritten value by value. The stored value is read from the points
            // field, and the new one through getPoints().
            if (dbAction == null || dbAction.points != 0) {
                dao.saveFormOutcome(action);
            } else {
                dao.saveExamRecord(
                        action.getSessionId(),
                        action.getAcademyId(),
                        action.getItemId(),
                        action.getFormId(),
                        action.getCloseEndedValue(),
                        action.getOpenEndedText(),
                        action.getState(),
                        action.getPoints()
                );
            }

            return null;
        }
    }

    /** Delete all downloaded files and wipe the local offline tables;
     *  the listener receives the removed paths. */
    public void clearCache(final ClearCallback listener) {
        // A null listener is allowed; the cleanup still runs and the result is dropped.
        new ClearCacheTask(dao, listener).execute();
    }

    static class ClearCacheTask extends AsyncTask<Void, Void, List<String>> {
        private final ExamDataSource dao;
        private final ClearCallback listener;

        public ClearCacheTask(ExamDataSource dao, ClearCallback listener) {
            this.dao = dao;
            this.listener = listener;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // For each pending row, both its path and the path with every ".zip" removed are
            // listed and deleted. "/x/a.zip" gives "/x/a". A path without ".zip" is listed and
            // deleted twice.
            List<OfflineContent> items = dao.getAllPending();
            List<String> toRemove = new ArrayList<>();

            for (OfflineContent item : items) {
                toRemove.add(item.getFilePath());
                FileUtils.deleteFile(item.getFilePath());

                toRemove.add(item.getFilePath().replace(".zip", ""));
                FileUtils.deleteFile(item.getFilePath().replace(".zip", ""));
            }

            // The try covers only the two directory sweeps. An exception there is logged, and the
            // table wipes below still run.
            try {
                // ---- offline-content directory ----
                String contentRoot = Application_Schoox.getInstance()
                        .getDir("offline-content", Context.MODE_PRIVATE)
                        .getAbsolutePath() + "/";
                File contentDir = new File(contentRoot);
                // File.list returns null for a path it cannot list, and these checks skip the
                // sweep then. The loop calls list() again and wraps it in requireNonNull.
                if (contentDir.exists()
                        && FileUtils.getFolderSize(contentDir) > 0
                        && contentDir.list() != null) {
                    for (String name : Objects.requireNonNull(contentDir.list())) {
                        FileUtils.deleteFile(contentRoot + name);
                    }
                }

                // ---- video-subtitles directory ----
                String subtitleRoot = Application_Schoox.getInstance()
                        .getDir("video-subtitles", Context.MODE_PRIVATE)
                        .getAbsolutePath() + "/";
                File subtitleDir = new File(subtitleRoot);
                if (subtitleDir.exists()
                        && FileUtils.getFolderSize(subtitleDir) > 0
                        && subtitleDir.list() != null) {
                    for (String name : Objects.requireNonNull(subtitleDir.list())) {
                        FileUtils.deleteFile(subtitleRoot + name);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            // Always wipe all local tables
            dao.clearCache();
            dao.purgeAll();
            dao.clearAll();
            dao.resetState();

            return toRemove;
        }

        @Override
        protected void onPostExecute(List<String> items) {
            if (listener != null) {
                listener.onLoaded(items);
            }
        }
    }

    /**
     * Called once, on the main thread, with the file paths collected from the pending rows.
     */
    public interface ClearCallback {
        void onLoaded(List<String> items);
    }

    /** Deletes an item's stored data and, when no other attempt uses them, its downloaded files. */
    public void deleteItem(final LectureItem item) {
        new DeleteItemTask(dao, item).execute();
    }

    static class DeleteItemTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureItem item;

        public DeleteItemTask(ExamDataSource dao, LectureItem item) {
            this.dao = dao;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only an item with offline content resets its attempt. The files are deleted only
            // when no attempt for the same course id remains, so files that another attempt still
            // uses are kept.
            if (item.getOfflineContent() != null) {
                dao.resetAttempt(item.getCourseId(), item.getStartTime());
                if (dao.getExamAttempts(item.getCourseId()).isEmpty()) {
                    FileUtils.deleteFile(item.getOfflineContent().getFilePath());
                    FileUtils.deleteFile(item.getOfflineContent().getFilePath().replace(".zip", ""));
                }
            }

            // Runs for every item, with or without offline content, and uses the course id, start
            // time and lecture id together.
            dao.deleteTimeRecord(item.getCourseId(), item.getStartTime(), item.getLectureId());
            // markSynced runs only when no form outcomes remain for the lecture id and start time.
            if (dao.getFormOutcomes(item.getLectureId(), item.getStartTime()).size() == 0) {
                dao.markSynced(item.getLectureId(), item.getStartTime());
            }
            if (item.getPageCount() > 0) {
                // This removes the same course-id prefix records that LoadCourseTask attaches as
                // attachments, each by its own key.
                for (LectureAttachment record : (List<LectureAttachment>) dao.getRecordsByKey(item.getCourseId() + "_%")) {
                    if (record.getCacheKey().startsWith(item.getCourseId() + "_")) {
                        dao.deleteRecordsByKey(record.getCacheKey());
                    }
                }
            }
            return null;
        }
    }

    /** Saves an item. */
    public void saveItem(final LectureItem item) {
        new SaveItemTask(dao, item).execute();
    }

    static class SaveItemTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureItem item;

        public SaveItemTask(ExamDataSource dao, LectureItem item) {
            this.dao = dao;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The same addAnswer call also stores items in SetItemFlagTask and RefreshCourseTask.
            dao.addAnswer(item);
            return null;
        }
    }

    // ================================================================
    //  ADDITIONAL TASKS
    // ================================================================

    static class UpdateRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long startId;
        private final long endId;

        public UpdateRangeTask(ExamDataSource dao, long startId, long endId) {
            this.dao = dao;
            this.startId = startId;
            this.endId = endId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Passes startId and endId to markAsDeleted in that order, with no lookup first.
            dao.markAsDeleted(startId, endId);
            return null;
        }
    }

    /**
     * Forwards its four ids to updateExamScore in constructor order and does nothing else.
     */
    static class SetRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private long startId;
        private long endId;
        private long moduleId;
        private long itemId;

        public SetRangeTask(ExamDataSource dao, long startId, long endId, long moduleId, long itemId) {
            this.dao = dao;
            this.startId = startId;
            this.endId = endId;
            this.moduleId = moduleId;
            this.itemId = itemId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateExamScore(startId, endId, moduleId, itemId);
            return null;
        }
    }

    /**
     * The mode value is handed to updateAttemptTime unchanged, after the user, range and item ids.
     */
    static class ScheduleTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final long startId;
        private final long endId;
        private final long itemId;
        private final int mode;

        public ScheduleTask(ExamDataSource dao, long userId, long startId, long endId, long itemId, int mode) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.endId = endId;
            this.itemId = itemId;
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateAttemptTime(userId, startId, endId, itemId, mode);
            return null;
        }
    }

    /**
     * Performs only the value-by-value branch of InsertActionTask and skips the lookup, so it
     * writes whether or not a stored outcome exists.
     */
    static class RetryInsertTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final FormOutcome action;

        public RetryInsertTask(ExamDataSource dao, FormOutcome action) {
            this.dao = dao;
            this.action = action;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.saveExamRecord(
                    action.getSessionId(),
                    action.getAcademyId(),
                    action.getItemId(),
                    action.getFormId(),
                    action.getCloseEndedValue(),
                    action.getOpenEndedText(),
                    action.getState(),
                    action.getPoints()
            );
            return null;
        }
    }

    /**
     * Makes the same ten-value call as the update branch of UpdateRecordTask, without checking for
     * a stored row or its status.
     */
    static class SaveRecordTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final LectureProgress record;

        public SaveRecordTask(ExamDataSource dao, LectureProgress record) {
            this.dao = dao;
            this.record = record;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.saveExamAnswer(
                    record.getTimeSpent(),
                    record.getPageCount(),
                    record.getLectureId(),
                    record.getTitle(),
                    record.getViewCount(),
                    record.getTotalTime(),
                    record.getUrl(),
                    record.getFileSize(),
                    record.getScore(),
                    record.getStatus()
            );
            return null;
        }
    }

    /**
     * Forwards the user id and the start and end ids to deleteAnswersForAttempt in that order.
     */
    static class ClearRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final long startId;
        private final long endId;

        public ClearRangeTask(ExamDataSource dao, long userId, long startId, long endId) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.endId = endId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAnswersForAttempt(userId, startId, endId);
            return null;
        }
    }

    /**
     * Forwards the user id and the start and end ids to deleteExamData, the same argument order
     * ClearRangeTask uses.
     */
    static class SyncRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private long userId;
        private long startId;
        private long endId;

        public SyncRangeTask(ExamDataSource dao, long userId, long startId, long endId) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.endId = endId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteExamData(userId, startId, endId);
            return null;
        }
    }

    /**
     * Takes no end id; the user id, start id and status go to updateAttemptFlag.
     */
    static class DeleteRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final long startId;
        private final int status;

        public DeleteRangeTask(ExamDataSource dao, long userId, long startId, int status) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateAttemptFlag(userId, startId, status);
            return null;
        }
    }

    /**
     * Passes the status along with the user id and the range to updateAttemptStatus.
     */
    static class UpdateStatusTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final long startId;
        private final long endId;
        private final int status;

        public UpdateStatusTask(ExamDataSource dao, long userId, long startId, long endId, int status) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.endId = endId;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateAttemptStatus(userId, startId, endId, status);
            return null;
        }
    }

    /**
     * Has the same fields as UpdateStatusTask and differs only in calling updateAttemptState.
     */
    static class RetryRangeTask extends AsyncTask<Void, Void, Void> {
        private final ExamDataSource dao;
        private final long userId;
        private final long startId;
        private final long endId;
        private final int status;

        public RetryRangeTask(ExamDataSource dao, long userId, long startId, long endId, int status) {
            this.dao = dao;
            this.userId = userId;
            this.startId = startId;
            this.endId = endId;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.updateAttemptState(userId, startId, endId, status);
            return null;
        }
    }
}
