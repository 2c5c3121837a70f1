/*
 * Describes one file cached on the device for a content item: where it lives, its size and
 * version, and whether it completed or was synced. fromItem creates the record for a ContentItem,
 * with a new timestamped path in the app-private "offline-content" directory. copyFor clones an
 * existing record under a new cachedAt. Both fromItem and buildContentPath rely on
 * resolveCacheFile to turn a target name into a file under the app context's directories.
 */
package app.data.local;

import android.content.Context;

import core.schoox.utils.Application_Schoox;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import app.discussion2.ContentItem;

public class OfflineContent implements Serializable {
    private long contentId;
    private long cachedAt;
    private int version;
    private String fileName;
    private String filePath;
    private long fileSize;
    private boolean completed;
    private boolean synced;
    private int retryCount;

    /**
     * Maps "content" and "status" to app-private directories obtained from Context.getDir, which
     * creates them if they are missing. Any other target leaves the base null, and new File(null,
     * name) then gives a path relative to the working directory.
     */
    private static File resolveCacheFile(String target, String fileName) {
        Context context = Application_Schoox.getAppContext();

        String baseDirectory = null;

        if (target.equals("content")) {
            baseDirectory = context.getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        } else if (target.equals("status")) {
            baseDirectory = context.getDir("offline-status", Context.MODE_PRIVATE).getAbsolutePath();
        }

        return new File(baseDirectory, fileName);
    }

    /**
     * Copies only the identity, version and file fields. In the copy, completed, synced and
     * retryCount start over at false, false and 0.
     */
    public static OfflineContent copyFor(OfflineContent item, long cachedAt) {
        OfflineContent offlineContent = new OfflineContent();

        offlineContent.setContentId(item.getContentId());
        offlineContent.setCachedAt(cachedAt);
        offlineContent.setVersion(item.getVersion());
        offlineContent.setFileName(item.getFileName());
        offlineContent.setFilePath(item.getFilePath());
        offlineContent.setFileSize(item.getFileSize());

        return offlineContent;
    }

    public static OfflineContent fromItem(ContentItem item, long cachedAt) {
        OfflineContent offlineContent = new OfflineContent();

        // The content id comes from the item's depth and the file name from its getLabel3. Version
        // and size start at 0.
        offlineContent.setContentId(item.getDepth());
        offlineContent.setCachedAt(cachedAt);
        offlineContent.setVersion(0);
        offlineContent.setFileName(item.getLabel3());
        offlineContent.setFilePath(buildPathWithExtension(item));
        offlineContent.setFileSize(0);

        return offlineContent;
    }

    /**
     * The extension is appended exactly as given, so it must carry its own dot: id 42 with ".pdf"
     * gives offline-content/42_<millis>.pdf. Two calls for the same id within the same millisecond
     * yield the same path.
     */
    public static String buildContentPath(long id, String extension) {
        return resolveCacheFile("content", id + "_" + System.currentTimeMillis()) + extension;
    }

    /**
     * Takes only the segment after the last dot: "a.tar.gz" gives ".gz". No dot or a null label
     * throws, and that is swallowed, leaving no extension.
     */
    private static String buildPathWithExtension(ContentItem item) {
        String extension = "";
        try {
            String[] parts = item.getLabel3().split("\\.");
            // Math.max forces index 1 when there is only one part, so "file" and "" both throw.
            // "file." also throws, because split drops the trailing empty part. "a.b" gives ".b".
            extension = "." + parts[Math.max(1, parts.length - 1)];
        } catch (Throwable ignored) {
        }

        return resolveCacheFile("content", item.getDepth() + "_" + System.currentTimeMillis()).toString() + extension;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int hashCode() {
        // retryCount is left out, so retries alone do not change the hash. This hash also flows
        // into LectureItem.hashCode.
        return Arrays.hashCode(new Object[]{contentId, cachedAt, version, fileName, filePath, fileSize, completed, synced});
    }

    public long getContentId() {
        return contentId;
    }

    public int getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }
}
