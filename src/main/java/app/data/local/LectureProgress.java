/*
 * Plain mutable holder of per-lecture progress figures: view count, total and spent time, score,
 * page count, file size and an integer status. Unlike the neighbouring lecture records it is not
 * Serializable. timeSpent, pageCount and status start at 0 until set.
 */
package app.data.local;

public class LectureProgress {
    private long lectureId;
    private String title;
    private long viewCount;
    private long totalTime;
    private String url;
    /**
     * Held as a long here, whereas LectureItem.getFileSize yields a double parsed from text, so
     * values copied between the two need a conversion.
     */
    private long fileSize;
    private float score;
    private long timeSpent = 0;
    private long pageCount = 0;
    /**
     * An int code, not the string status that LectureItem uses. It stays 0 until setStatus is
     * called.
     */
    private int status = 0;

    public long getTimeSpent() {
        return timeSpent;
    }

    public String getTitle() {
        return title;
    }

    public long getPageCount() {
        return pageCount;
    }

    public long getViewCount() {
        return viewCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public float getScore() {
        return score;
    }

    public long getLectureId() {
        return lectureId;
    }

    public int getStatus() {
        return status;
    }

    public void setTimeSpent(long timeSpent) {
        this.timeSpent = timeSpent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setLectureId(long lectureId) {
        this.lectureId = lectureId;
    }
}
