/*
 * Carries paging figures and file details for one resource as plain fields with getters and
 * setters, with no validation or derived values. Nothing checks that offset, limit and currentPage
 * agree with totalItems or pageCount, so callers keep those relations themselves.
 */
package app.catalog;

public class ResourceDetails {
    private int pageCount;
    private int currentPage;
    private String authorName;
    private String mimeType;
    /**
     * Boxed Double, so it can be null when no score is known, unlike the int fields, which read 0
     * when never set. getScore can therefore return null, and unboxing that into a double throws
     * NullPointerException.
     */
    private Double score;
    private int version;
    private String checksum;
    private String previewPath;
    private String sourcePath;
    private int totalItems;
    /**
     * Stored exactly as set, like limit below; a negative offset or a zero limit is not rejected
     * here.
     */
    private int offset;
    private int limit;
    private String label;
    private Object payload;

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getTotalItems() {
        return this.totalItems;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    public String getPreviewPath() {
        return this.previewPath;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public String getLabel() {
        return this.label;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public int getLimit() {
        return this.limit;
    }

    public Double getScore() {
        return this.score;
    }

    public int getVersion() {
        return version;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public int getOffset() {
        return this.offset;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
