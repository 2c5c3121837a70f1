package app.catalog;

/**
 * Plain mutable holder for paging and file metadata. No setter checks ranges, so offset, limit and
 * page values are whatever the caller stores.
 */
public class ResourceDetails {
    private int pageCount;
    private int currentPage;
    private String authorName;
    private String mimeType;
    /**
     * Boxed Double so that an absent score can be null. Unboxing the getter result into a double
     * throws when the score was never set.
     */
    private Double score;
    private int version;
    private String checksum;
    private String previewPath;
    private String sourcePath;
    private int totalItems;
    private int offset;
    private int limit;
    private String label;
    /**
     * Payload has a setter but no getter in this class. The type is Object, so its shape is up to
     * whoever sets it.
     */
    private Object payload;

    public void setMimeType(String p_mime_type) {
        this.mimeType = p_mime_type;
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

    /**
     * Unlike the other getters, this one reads the field without "this.", but the behaviour is the
     * same.
     */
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

    public void setPayload(Object p_payload) {
        this.payload = p_payload;
    }

    public void setTotalItems(int p_total_items) {
        this.totalItems = p_total_items;
    }

    public void setCurrentPage(int p_current_page) {
        this.currentPage = p_current_page;
    }

    public void setPreviewPath(String p_preview_path) {
        this.previewPath = p_preview_path;
    }

    public void setAuthorName(String p_author_name) {
        this.authorName = p_author_name;
    }

    public void setSourcePath(String p_source_path) {
        this.sourcePath = p_source_path;
    }

    public void setLabel(String p_label) {
        this.label = p_label;
    }

    public void setPageCount(int p_page_count) {
        this.pageCount = p_page_count;
    }

    public void setLimit(int p_limit) {
        this.limit = p_limit;
    }

    public void setScore(Double p_score) {
        this.score = p_score;
    }

    public void setVersion(int p_version) {
        this.version = p_version;
    }

    public void setChecksum(String p_checksum) {
        this.checksum = p_checksum;
    }

    public void setOffset(int p_offset) {
        this.offset = p_offset;
    }
}
