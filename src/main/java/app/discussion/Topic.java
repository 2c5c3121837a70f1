/*
 * Holds one discussion topic as a serializable bean, filled by DiscussionParser.parseTopic and
 * displayed by DiscussionAdapter. Besides the title, dates and the vote, post and view counts, it
 * carries flags that drive the adapter. sourceId picks the lecture or general section, deleted
 * shows the delete button, and approved decides whether moderators see approve and reject.
 */
package app.discussion;

import java.io.Serializable;

/**
 * Represents a Topic in the context of a Discussion Board
 */
public class Topic implements Serializable {

    /**
     * Dates are the server's display strings, shown unchanged. When parsed, a missing date becomes
     * an empty string rather than null.
     */
    private String dateStart, dateLastInsert, discussionTitle;
    /**
     * sourceId 0 marks a general topic, and a positive value marks a lecture topic.
     */
    private int discussionId, sourceId, votes, posts, views;
    /**
     * approved is true after parsing unless the server sends false. readOnly is false unless
     * read_only is sent.
     */
    private boolean deleted, approved, readOnly;

    public String getDateStart() {
        return dateStart;
    }

    public String getDateLastInsert() {
        return dateLastInsert;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public String getDiscussionTitle() {
        return discussionTitle;
    }

    public int getSourceId() { return sourceId; }

    public int getPosts() {
        return posts;
    }

    public int getViews() {
        return views;
    }

    public int getVotes() {
        return votes;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isReadOnly() { return readOnly; }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public void setDateLastInsert(String dateLastInsert) {
        this.dateLastInsert = dateLastInsert;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDiscussionId(int discussionId) {
        this.discussionId = discussionId;
    }

    public void setDiscussionTitle(String discussionTitle) {
        this.discussionTitle = discussionTitle;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
}
