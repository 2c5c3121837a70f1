/*
 * Holds one discussion-board comment as a plain serializable bean. DiscussionParser.parseComment
 * fills it through the setters, and callers read it back through the getters. Replies are not kept
 * as a list: replies holds at most one nested Comment, the first entry of the server's reply data.
 * replyCount carries the total the server reported, so the two can differ.
 */
package app.discussion;

import java.io.Serializable;

/**
 * Represents a Comment in the context of a Discussion Board
 */
public class Comment implements Serializable {

    /**
     * Text fields stay null until set. fullName is built by the parser from two server fields
     * joined with a single space.
     */
    private String comment, dateAdded, fullName, pictureUrl;
    /**
     * votes and userVote default to 0 when the server omits them, and replyCount is 0 when no
     * replies object is sent.
     */
    private int discussionId, commentId, replyCount, votes, userVote;
    /**
     * Kept as long, unlike the int ids beside it, and read from the response with getLong.
     */
    private long userId;
    private double timestamp;
    /**
     * approved is set to true by the parser unless the server sends an explicit false.
     */
    private boolean me, deleted, approved, isProfessor;
    /**
     * Set only when replyCount is above 0 and left null otherwise, so check for null before
     * reading a reply.
     */
    private Comment replies;

    public String getComment() {
        return comment;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public Comment getReplies() {
        return replies;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getUserId() {
        return userId;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isMe() {
        return me;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDiscussionId(int discussionId) {
        this.discussionId = discussionId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setProfessor(boolean professor) {
        this.isProfessor = professor;
    }

    public void setReplies(Comment replies) {
        this.replies = replies;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public void setMe(boolean isMe) {
        this.me = isMe;
    }

    public void setUserVote(int userVote) {
        this.userVote = userVote;
    }

    public int getUserVote(){
        return this.userVote;
    }
}
