/*
 * Serializable snapshot of one exam attempt. fromAttempt builds it from a Course and keeps the
 * offline-capable units as LectureItem answers. answersById gives a lookup keyed by each item's
 * course id. hashCode mixes only the ids, the title and the description.
 */
package app.data.local;

import app.discussion2.ListItem;
import app.resources2.Course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamAttemptData implements Serializable {

    private long userId;
    private long examId;
    private long attemptId;
    private String examTitle;
    private String examDescription;
    private boolean submitted;
    private boolean graded;
    private List<LectureItem> answers = new ArrayList<>();

    /**
     * Fields are copied from Course getters as they stand: the parent key becomes the user id, the
     * title the exam title, the image URL the description, the listed flag the submitted flag and
     * the active flag the graded flag.
     */
    public static ExamAttemptData fromAttempt(Course c, long examId, long attemptId) {
        ExamAttemptData attempt = new ExamAttemptData();
        attempt.setUserId(c.getParentKey());
        attempt.setExamId(examId);
        attempt.setAttemptId(attemptId);
        attempt.setExamTitle(c.getTitle());
        attempt.setExamDescription(c.getImageUrl());
        attempt.setSubmitted(c.isListed());
        attempt.setGraded(c.isActiveFlag());

        // Units that LectureItem.isOfflineSupported rejects are skipped, so answers can hold fewer
        // items than the course has units, or none at all.
        for (ListItem i : c.getUnits()) {
            if (LectureItem.isOfflineSupported(i)) {
                attempt.getAnswers().add(LectureItem.fromItem(c.getParentKey(), attemptId, i));
            }
        }

        return attempt;
    }

    public long getExamId() {
        return examId;
    }

    public long getUserId() {
        return userId;
    }

    public String getExamDescription() {
        return examDescription;
    }

    public List<LectureItem> getAnswers() {
        return answers;
    }

    /**
     * A new map is built on each call. When two items share a course id, the later one in the list
     * replaces the earlier one.
     */
    public Map<Long, LectureItem> answersById() {
        Map<Long, LectureItem> map = new HashMap<>();
        for (LectureItem item : answers) {
            map.put(item.getCourseId(), item);
        }
        return map;
    }

    public String getExamTitle() {
        return examTitle;
    }

    @Override
    public int hashCode() {
        // The submitted and graded flags and the answers list do not affect the hash.
        return Arrays.hashCode(new Object[]{userId, examId, attemptId, examTitle, examDescription});
    }

    public long getAttemptId() {
        return attemptId;
    }

    public boolean getSubmitted() {
        return submitted;
    }

    public boolean getGraded() {
        return graded;
    }

    public void setExamId(long productId) {
        this.examId = productId;
    }

    public void setSubmitted(boolean courseId) {
        this.submitted = courseId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setExamDescription(String courseName) {
        this.examDescription = courseName;
    }

    public void setGraded(boolean passed) {
        this.graded = passed;
    }

    public void setExamTitle(String title) {
        this.examTitle = title;
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }
}
