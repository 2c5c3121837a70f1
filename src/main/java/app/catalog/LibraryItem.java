/*
 * Holds the data for one catalog entry as plain fields that setters fill and getters read back.
 * Several readers return a field under a different name, so one setter can change more than one
 * reader's answer. Equality and hashing rest on resourceId alone. Some values are worked out when
 * asked for rather than stored: an icon resource chosen by matching the file name and extension, a
 * provider icon URL built from AppUtils.baseUrl and the provider code, and a tag list created the
 * first time it is read.
 */
package app.catalog;

import java.util.ArrayList;

import app.resources2.DrawableRes;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

public class LibraryItem extends ListItem {

    private static final long serialVersionUID = 1L;

    /**
     * Sole identity of the item: equals compares only this and hashCode returns it. Changing it
     * while the item sits in a HashSet or is a HashMap key leaves the entry filed under the old
     * hash, and it can no longer be found.
     */
    private int resourceId;
    private String title;
    private String description;
    private String image;
    private String url;
    private String viewClass;
    private String contentType;
    private String providerCode;
    private String thumbnailUrl;

    private int duration;
    private String language;
    /**
     * getIconResource lower-cases this, so it throws NullPointerException if the field is still
     * null when an icon is asked for.
     */
    private String fileName;
    /**
     * getIconResource compares this, ignoring case, only against zip and mp3, and only reaches it
     * when no earlier file-name test matched; a null here then throws NullPointerException.
     */
    private String fileExtension;
    private String fileSize;
    private double rating;
    private int viewCount;
    private int downloadCount;
    private String previewUrl;
    /**
     * Some flags back more than one reader: enabled is returned by isEnabledFlag and isPlayable,
     * bookmarked by isBookmarked and isRatingEnabled, and previewable by isPreviewable and
     * isDeleted. Setting one of these changes every reader listed with it. All flags start false.
     */
    private boolean offline, marked, bookmarked, featured, favorite, starred, highlighted, pinned, enabled, read, recent, approved, available, visible, shared, newItem, licensed, previewable, rated, editable;
    private String displayDate;
    private String userFirstname;
    private String userLastname;
    private String userImage;
    private int userId;
    private boolean isPublic;
    private Language metadata;
    private String caption;
    private String sourceName;
    private String permaLink;
    private String saveUrl;
    /**
     * Raw list. getTags casts it to ArrayList<String>, so setTags must be given a list of strings,
     * or a later read of an element as String fails with ClassCastException.
     */
    private ArrayList tags;
    private ArrayList attachments;
    private boolean downloadable;
    private int position3;
    private boolean hidden;

    public ArrayList getAttachments() {
        return attachments;
    }

    public void setPosition3(int position3) {
        this.position3 = position3;
    }

    public String getTitle() {
        return title;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    // Picks the icon from the type name, falling back to the file extension for zip and mp3.
    public int getIconResource() {
        // Throws NullPointerException when fileName was never set. Lower-casing lets the substring
        // tests match any case, so "Report.PDF" gives ic_pdf.
        String name = this.fileName.toLowerCase();
        // Tests run in order and the first match wins. The name "ppt-video" contains both "video"
        // and "ppt" but returns ic_video, because that test comes first. A name containing "photo"
        // with extension "zip" gives ic_zip, since the zip check sits before the photo test. A
        // name matching nothing, with an extension other than zip or mp3, falls through to ic_ppt.
        if(name.contains("pdf"))
            return DrawableRes.ic_pdf;
        else if(name.contains("video"))
            return DrawableRes.ic_video;
        else if(name.contains("ppt"))
            return DrawableRes.ic_ppt;
        else if(name.contains("word"))
            return DrawableRes.ic_word;
        else if(name.contains("excel"))
            return DrawableRes.ic_excel;
        else if(this.fileExtension.equalsIgnoreCase("zip"))
            return DrawableRes.ic_zip;
        else if(name.contains("photo"))
            return DrawableRes.ic_photo;
        else if(this.fileExtension.equalsIgnoreCase("mp3"))
            return DrawableRes.ic_audio;
        else
            return DrawableRes.ic_ppt;
    }

    public void setPreviewable(boolean previewable) {
        this.previewable = previewable;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getUserFirstname() {
        return userFirstname;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUserLastname() {
        return userLastname;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getViewClass() {
        return viewClass;
    }

    public void setShared(boolean shared) { this.shared = shared; }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public boolean isNew() {
        return newItem;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getContentType() {
        return contentType;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isRated() {
        return rated;
    }

    public void setMetadata(Language metadata) {
        this.metadata = metadata;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public boolean isRead() {
        return read;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setPermaLink(String permaLink) {
        this.permaLink = permaLink;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRecent() {
        return recent;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public boolean isPreviewable() {
        return this.previewable;
    }

    public void setSaveUrl(String saveUrl) {
        this.saveUrl = saveUrl;
    }

    public boolean isEditableFlag() {
        return editable;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShared() {
        return shared;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain LibraryItem, even with the same resourceId.
        if (o == null || getClass() != o.getClass()) return false;

        LibraryItem that = (LibraryItem) o;

        // hashCode is overridden below to agree with this id-only equality.
        return resourceId == that.resourceId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, e.g. resourceId 42 hashes to 42.
        return resourceId;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isEnabledFlag() {
        return enabled;
    }

    public void setUserFirstname(String userFirstname) {
        this.userFirstname = userFirstname;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getLanguage() {
        return language;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setUserLastname(String userLastname) {
        this.userLastname = userLastname;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getFileSize() {
        return fileSize;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public String getImage() {
        return image;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public Language getMetadata() {
        return metadata;
    }

    public void setNew(boolean newItem) {
        this.newItem = newItem;
    }

    public String getPermaLink() {
        return permaLink;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isOffline() {
        return offline;
    }

    @Override
    public String toString() {
        // Prints only a subset of the fields, between "---" separator lines. Tags, attachments,
        // counts, rating and every flag except editable and isPublic are left out, and null fields
        // print as the text null.
        return "\n" +
                "---\n" +
                "id:" + resourceId + ",title:" + title + ",description:" + description + ",image:" + image + ",url:" + url +
                ",viewClass:" + viewClass + ",providerCode:" + providerCode + ",duration:" + duration + ",file extension:" + fileExtension +
                ",fileSize:" + fileSize + ",saveUrl:" + saveUrl + ",permaLink:" + permaLink + ",editable:" + editable +
                ",isPublic:" + isPublic + ",displayDate:" + displayDate + ",userFirstname:" + userFirstname + ",userLastname:" + userLastname +
                ",userImage:" + userImage + ",userId:" + userId +
                "\n" +
                "---\n"
                ;
    }

    public String getProviderIconUrl() {
        // With no provider code the caller gets null, rather than a path ending in null.png from
        // string concatenation.
        if (providerCode == null)
            return null;

        // With provider code "abc" the result is AppUtils.baseUrl followed by
        // library/providers/icons/hd/abc.png. No slash is inserted before library, so the result
        // relies on baseUrl supplying one.
        return AppUtils.baseUrl + "library/providers/icons/hd/" + providerCode + ".png";
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public String getCaption() {
        return caption;
    }

    public void setRecent(boolean recent) {
        this.recent = recent;
    }

    public double getRating() {
        return rating;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public String getSaveUrl() {
        return saveUrl;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    /** "show_tags": the tags are shown with the item. */
    private boolean showTags;

    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    // Fields and readers the library list and the content card use; the comments name the JSON
    // keys that ApiJsonParser.parseMediaItem reads into them.
    private boolean displayed, canFavorite, pending;
    private int userRating;

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public void setCanFavorite(boolean canFavorite) {
        this.canFavorite = canFavorite;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    /** "pending": waiting for an administrator's approval. */
    public boolean isPendingApproval() {
        return pending;
    }

    /** "playable". */
    public boolean isPlayable() {
        // Reads the enabled field, the same one isEnabledFlag returns and setEnabled writes; no
        // separate playable field exists.
        return enabled;
    }

    /** "can_rate". */
    public boolean isRatingEnabled() {
        // Reads the bookmarked field, so setBookmarked also changes this answer.
        return bookmarked;
    }

    /** "rating". */
    public double getAverageRating() {
        // Same field as getRating; nothing is averaged here.
        return rating;
    }

    /** "deleted". */
    public boolean isDeleted() {
        // Reads the previewable field, so setPreviewable(true) makes both isPreviewable and
        // isDeleted return true.
        return previewable;
    }

    /** "editable". */
    public boolean canDelete() {
        // canDelete, isEditable, isTaggable and isEditableFlag all return the editable field, so
        // one setEditable call changes all four answers at once.
        return editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isTaggable() {
        return editable;
    }

    /** "provider_name". */
    public String getProvider() {
        // Returns the caption field, the same one getCaption returns and setCaption writes.
        return caption;
    }

    /** "view_target". */
    public String getViewTarget() {
        // Returns the contentType field, so setContentType changes both this and getContentType.
        return contentType;
    }

    /** "file_sprite". */
    public String getSprites() {
        // Returns fileName, the same string getIconResource matches against.
        return fileName;
    }

    public int getFileTypeIcon() {
        // Delegates to getIconResource, so the same null rules on fileName and fileExtension
        // apply.
        return getIconResource();
    }

    public ArrayList<String> getTags() {
        // Created on first read and stored, so the list returned is the item's own. Elements a
        // caller adds stay with the item, and a later setTags replaces the list.
        if (tags == null)
            tags = new ArrayList();
        return (ArrayList<String>) tags;
    }

    /** There is a description to show. */
    public boolean hasDetails() {
        // The emptiness test on description is left to AppUtils.nullIfEmpty; any non-null result
        // counts as having details.
        return AppUtils.nullIfEmpty(description) != null;
    }
}
