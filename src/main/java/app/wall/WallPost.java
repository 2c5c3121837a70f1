/*
 * Holds a post's fields as plain mutable state: the parser fills them through setters and screens
 * read them through getters, which often share one field under different names, so a value set
 * through any name is seen by all of its readers. Only addComment and isHeaderVisible do more than
 * store or return, the first appending a comment and raising the count, the second deriving the
 * empty-comments state from that count. Because the class is Serializable, every field, lists
 * included, is written with a post, so list elements must be serializable too for that to succeed.
 */
package app.wall;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of a wall as the post list gives it: author, text, the group it was posted to (target),
 * its items (articles, links, events, badges ...), likes, comments and publishing date. The names
 * the list parser sets and the names the screens read differ; each pair reads one field.
 */
public class WallPost implements Serializable {

    private int id;
    private boolean canPin;
    private boolean approved;
    /**
     * deleteButton answers both isOwner and canDelete, so a post the list marks deletable also
     * reads as owned by the user.
     */
    private boolean deleteButton;
    /**
     * allowComment answers both isInteractive and isLikeAllowed, so comments and likes are
     * switched on or off together.
     */
    private boolean allowComment;
    private String userName;
    private String userPhoto;
    private String dateAdd;
    /**
     * Written by setLikes and setLikesCount and read by getLikes and getLikesCount; the last write
     * through either setter wins.
     */
    private int likes;
    private boolean isDefault;
    /**
     * Starts as an empty list; setMobileImages and setLikers both replace it, and getLikerImages
     * and getLikers return the same instance, so a change made through one reader shows in the
     * other.
     */
    private ArrayList mobileImages = new ArrayList();
    /**
     * Unlike the other lists, viaGrouping starts null, so getGroupings returns null until the
     * parser sets it.
     */
    private ArrayList viaGrouping;
    private String via;
    private String likesText;
    /**
     * getAttachedItems and getArticles return this one list, so both see the same items in the
     * same order.
     */
    private ArrayList data = new ArrayList();
    private int limitTo;
    private long timeAdded;
    /**
     * Read by both getScheduledDate and getPublishingDate, so the two getters always agree.
     */
    private String publishDate;
    /**
     * setLikeStatus and setLiked write the same flag that isLiked and getLiked read.
     */
    private boolean likeStatus;
    private boolean pinned;
    private String likesHeader;
    private String header;
    /**
     * Held as a double and compared exactly with 0 in isHeaderVisible; addComment adds 1, so 2.0
     * becomes 3.0. It is set apart from the comments list and need not equal its size.
     */
    private double commentsCount;
    /**
     * setComments and setLastComments both replace this list, so addComment appends to whichever
     * was set last; it needs a non-null list.
     */
    private ArrayList comments = new ArrayList();
    private boolean canEdit;
    /**
     * Starts null, so getCommenters returns null until it is set.
     */
    private ArrayList commenters;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return id;
    }

    public void setCanPin(boolean canPin) {
        this.canPin = canPin;
    }

    public boolean canPin() {
        return canPin;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setDeleteButton(boolean deleteButton) {
        this.deleteButton = deleteButton;
    }

    public boolean isOwner() {
        return deleteButton;
    }

    public boolean canDelete() {
        return deleteButton;
    }

    public void setAllowComment(boolean allowComment) {
        this.allowComment = allowComment;
    }

    public boolean isInteractive() {
        return allowComment;
    }

    public boolean isLikeAllowed() {
        return allowComment;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthorName() {
        return userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getAvatarUrl() {
        return userPhoto;
    }

    public void setDateAdd(String dateAdd) {
        this.dateAdd = dateAdd;
    }

    public String getTimeAgo() {
        return dateAdd;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikesCount(int likes) {
        this.likes = likes;
    }

    public int getLikesCount() {
        return likes;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setMobileImages(ArrayList mobileImages) {
        this.mobileImages = mobileImages;
    }

    public ArrayList getLikerImages() {
        return mobileImages;
    }

    public void setLikers(ArrayList mobileImages) {
        this.mobileImages = mobileImages;
    }

    public ArrayList getLikers() {
        return mobileImages;
    }

    public void setViaGrouping(ArrayList viaGrouping) {
        this.viaGrouping = viaGrouping;
    }

    public ArrayList getGroupings() {
        return viaGrouping;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getTargetName() {
        return via;
    }

    public void setLikesText(String likesText) {
        this.likesText = likesText;
    }

    public void setData(ArrayList data) {
        this.data = data;
    }

    public ArrayList getAttachedItems() {
        return data;
    }

    public ArrayList getArticles() {
        return data;
    }

    public void setLimitTo(int limitTo) {
        this.limitTo = limitTo;
    }

    public int getMaxImages() {
        return limitTo;
    }

    public void setTimeAdded(long timeAdded) {
        this.timeAdded = timeAdded;
    }

    public long getTimeAdded() {
        return timeAdded;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getScheduledDate() {
        return publishDate;
    }

    public String getPublishingDate() {
        return publishDate;
    }

    public void setLikeStatus(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setLiked(boolean likeStatus) {
        this.likeStatus = likeStatus;
    }

    public boolean isLiked() {
        return likeStatus;
    }

    public boolean getLiked() {
        return likeStatus;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setLikesHeader(String likesHeader) {
        this.likesHeader = likesHeader;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return header;
    }

    public void setCommentsCount(double commentsCount) {
        this.commentsCount = commentsCount;
    }

    public double getCommentsCount() {
        return commentsCount;
    }

    public double getCommentCount() {
        return commentsCount;
    }

    public void setComments(ArrayList comments) {
        this.comments = comments;
    }

    public ArrayList getComments() {
        return comments;
    }

    public void setLastComments(ArrayList comments) {
        this.comments = comments;
    }

    public ArrayList getLastComments() {
        return comments;
    }

    /** Who commented, as the post detail gives it; the post list does not fill it. */
    public void setCommenters(ArrayList commenters) {
        this.commenters = commenters;
    }

    public ArrayList getCommenters() {
        return commenters;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isEditable() {
        return canEdit;
    }

    public boolean canEdit() {
        return canEdit;
    }

    /** Adds a comment the user just posted to the end of the list and counts it. */
    public void addComment(WallComment comment) {
        // The list and the count move independently: a post with a count of 5 and 3 shown comments
        // ends with 4 comments and a count of 6.
        comments.add(comment);
        commentsCount++;
    }

    /** The empty-list row of the comments is shown while the post has no comments. */
    public boolean isHeaderVisible() {
        // Uses the count, not the list size, so the empty row still shows while the count is 0
        // even if the comments list holds entries.
        return commentsCount == 0;
    }
}
