/*
 * Contract for the local store of exam attempts, answers, time records, form outcomes and
 * submissions, covering reads, writes, state updates and deletions. Most list parameters and
 * results use raw List, so callers must cast the elements to the type they expect. Several methods
 * take the same ids in different orders, so match arguments to each signature rather than to a
 * neighbouring method.
 */
package app.data.local;

import java.util.List;

public interface ExamDataSource {

    void resetAttempt(long examId, long userId);

    void saveTimeAttempts(List times);

    void updateAttemptTime(long totalSpent, long examId, long userId, long attemptId, int onlineStatus);

    List getPendingAnswers(long examId);

    List getExamAnswers(long examId);

    /**
     * attemptId comes before examId here, while getExamAttemptData takes a generic id first and
     * examId second.
     */
    SessionWindow getExamAttempt(long attemptId, long examId);

    List getQuestionsForExam(long userId, long examId);

    List filterAttempts(List ids, long userId, long examId, int completed);

    /**
     * Mixes long, String, float and int values. Note that score is a float here but an int value
     * in updateAttemptScore.
     */
    void saveProgress(long userId, long courseId, long itemId, String name, long start, long end, String data,
                      long duration, float score, int status);

    void saveExamAnswer(long attemptId, long examId, long userId, String endDate, long lastQuestionId,
                        long maxQuestionId, String progress, long timeSpent, float score, int locked);

    FormOutcome getFormOutcome(long sessionId, long academyId, long itemId, long userId);

    void addAnswer(LectureItem item);

    void updateAnswer(LectureItem item);

    void deleteAnswers(List answers);

    ExamAnswer getExamAnswer(long examId, long attemptId, long questionId, long answerId);

    /**
     * This is the only list method with a declared element type, OfflineContent.
     */
    List<OfflineContent> filterByExam(List ids, long userId);

    void updateAttemptState(long userId, long examId, long attemptId, int completed);

    List getTimeRecords(long examId, int start, int end);

    void deleteRecordsByKey(String key);

    void updateAttemptScore(long attemptId, long userId, long examId, int value);

    LectureItem getAnswerByQuestion(long questionId, long attemptId);

    void markSynced(long examId, long attemptId);

    List getRecentAttempts(long userId, int count, int offset);

    List filterByUser(List ids, long userId);

    void resetState();

    /**
     * Takes attemptId, examId, userId, while getSubmission takes attemptId, userId, examId. All
     * three are long, so swapping them still compiles.
     */
    LectureSync getExamResult(long attemptId, long examId, long userId, int submitted);

    void clearCache();

    void saveAttempt(String studentName, int lastAttempt, long userId, int completed);

    void saveExamSubmission(LectureProgress submission);

    void saveLogEntry(String action, int flag, long userId, long timestamp);

    void updateAttemptStatus(long userId, long examId, long attemptId, int progress);

    void deleteTimeRecord(long examId, long attemptId, long userId);

    void purgeAll();

    /**
     * Fourteen positional parameters mixing long, int and String. Time values arrive partly as a
     * String (totalTime) and partly as ints (startTime, endTime).
     */
    void saveAttemptRecord(long userId, long examId, long start, long attemptId, String totalTime,
                           int startTime, String label, int endTime, int pointsEarned,
                           int maxPoints, int overdue, int completed, int lastAttempt, int state);

    void saveExamAttempt(ExamAttemptData attempt);

    List getPagedAttempts(long userId, int pageSize, int page);

    void saveTimeRecord(SessionWindow time);

    void saveFormOutcome(FormOutcome form);

    List getFormOutcomes(long userId, long examId);

    void deleteAttemptsByName(String examName, int passed, long academyId);

    LectureItem getLectureItem(long questionId, long position, long userId);

    List getAllPending();

    List getAttemptsByKey(long examId, int action, String key);

    ExamAttemptData getExamAttemptData(long id, long examId);

    void saveReport(LectureAttachment report);

    List getExamAttempts(long examId);

    void saveExamRecord(long userId, long examId, long attemptId, long state, long start, String data, int pathId,
                        int flag);

    List getRecordsByKey(String key);

    /**
     * Unlike updateAttemptScore, the value parameters here are long flag and position rather than
     * an int value.
     */
    void updateExamScore(long attemptId, long flag, long userId, long position);

    LectureProgress getSubmission(long attemptId, long userId, long examId);

    void updateAttemptFlag(long attemptId, long examId, int status);

    void deleteAnswersForAttempt(long attemptId, long index, long end);

    List getAnswersByAttempt(long examId, int last);

    List getPagedAnswers(long examId, int pageSize, int page);

    void saveExamResult(OfflineContent result);

    void deleteByIds(List items, long timeAdded, int timeUpdated);

    void saveAnswer(ExamAnswer answer);

    void markAsDeleted(long userId, long examId);

    void clearAll();

    void deleteExamData(long examId, long attemptId, long userId);
}
