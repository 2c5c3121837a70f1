/*
 * Exercises the offline Room database's DAO against a fresh in-memory instance in each test. It
 * covers exam answers that are queued, replaced, locked and removed, download rows that are
 * updated by file name and filtered, and exam submissions that are overwritten in place and then
 * cleared. Each test writes through the DAO and reads back through its queries, so the assertions
 * fix the query behaviour.
 */
package app.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import core.schoox.db.offline.Database_Offline;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline queue that exam answers wait in until OfflineSyncManager sends them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStoreTest {

    private Database_Offline db;
    private ExamDataSource dao;

    @Before
    public void open() {
        // The database is in memory, so nothing carries over between tests, and main-thread
        // queries are allowed because the test thread calls the DAO directly.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), Database_Offline.class)
                .allowMainThreadQueries().build();
        dao = db.getOfflineDao();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * The second argument is stored as the answer id and the third in the question id field. That
     * third value is what the DAO calls below take as the user: answer(9, 31, 7, ...) is paged
     * under 7.
     */
    private static ExamAnswer answer(long attemptId, long questionId, long userId, String text) {
        ExamAnswer a = new ExamAnswer();
        a.setExamId(5);
        a.setAttemptId(attemptId);
        a.setAnswerId(questionId);
        a.setQuestionId(userId);
        a.setTextAnswer(text);
        a.setPoints(2);
        return a;
    }

    @Test
    public void answerWaitsUnlockedUntilSentThenLeavesTheQueue() {
        dao.saveAnswer(answer(9, 31, 7, "first"));
        dao.saveAnswer(answer(9, 31, 7, "second")); // same attempt and question: replaces
        dao.saveAnswer(answer(9, 32, 8, "other user"));

        // Only user 7's unlocked rows come back, which is one row, because "second" replaced
        // "first" and the row under 8 is filtered out.
        List<ExamAnswer> pending = dao.getPagedAnswers(7, 0, 50);
        assertEquals(1, pending.size());
        assertEquals("second", pending.get(0).getTextAnswer());
        assertEquals(31, pending.get(0).getAnswerId());

        dao.updateAttemptState(9, 31, 7, 1); // locked while the batch is on its way
        assertTrue(dao.getPagedAnswers(7, 0, 50).isEmpty());

        dao.deleteExamData(9, 31, 7); // the server took it
        // Deletion keys on attempt, answer and user, so the row with answer 32 under 8 stays
        // queued.
        assertNull(dao.getExamAnswer(9, 5, 31, 7));
        assertEquals(1, dao.getPagedAnswers(8, 0, 50).size());
    }

    @Test
    public void downloadRowsFollowTheirTransferAndFilterByLectureAndUser() {
        OfflineContent c = new OfflineContent();
        c.setContentId(40);
        c.setCachedAt(7);
        c.setFileName("s3/abc");
        c.setFilePath("/data/40.zip");
        c.setRetryCount(12);
        dao.saveExamResult(c);

        // The row is matched by its file name "s3/abc" and gets version 55 and file size 2048.
        // filterByExam then finds it by content id 40 and the value 7 set through setCachedAt.
        dao.saveLogEntry("s3/abc", 55, 7, 2048);
        OfflineContent row = dao.filterByExam(Arrays.asList(40L, 41L), 7).get(0);
        assertEquals(55, row.getVersion());
        assertEquals(2048, row.getFileSize());

        // The same row is updated again: version becomes 100 and the retry count drops from 12 to
        // 0.
        dao.saveAttempt("s3/abc", 100, 7, 0);
        row = (OfflineContent) dao.getExamAttempts(40).get(0);
        assertEquals(100, row.getVersion());
        assertEquals(0, row.getRetryCount());
        assertTrue(dao.filterByExam(Arrays.asList(40L), 8).isEmpty());
    }

    @Test
    public void examSubmissionIsUpdatedInPlaceAndClearedAfterUpload() {
        LectureProgress s = new LectureProgress();
        s.setTimeSpent(9);   // attempt
        s.setPageCount(5);   // exam
        s.setLectureId(7);   // user
        s.setScore(3f);
        dao.saveExamSubmission(s);
        // This overwrites the row keyed by attempt 9, exam 5 and user 7: score 6 replaces 3, and
        // "pass" lands in the url field, as read back below.
        dao.saveExamAnswer(9, 5, 7, "2026-12-14 09:00:00", 31, 32, "pass", 120, 6f, 0);

        LectureProgress stored = dao.getSubmission(9, 5, 7);
        assertNotNull(stored);
        assertEquals(6f, stored.getScore(), 0f);
        assertEquals("pass", stored.getUrl());
        assertEquals(1, dao.getRecentAttempts(7, 0, 20).size());

        dao.deleteAnswersForAttempt(9, 5, 7);
        assertTrue(dao.getRecentAttempts(7, 0, 20).isEmpty());
    }
}
