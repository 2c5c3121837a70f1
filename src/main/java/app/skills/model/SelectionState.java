/*
 * Serializable bundle of the current selection: a member, an index, a user profile, a request and
 * a filter string. isMine compares the member's id with the signed-in user's id from the
 * application singleton.
 */
package app.skills.model;

import core.schoox.utils.Application_Schoox;

import java.io.Serializable;

public class SelectionState implements Serializable{
    private training.TrainingRecord member;
    /**
     * Stays -1 until setIndex is called; filter likewise starts as an empty string rather than
     * null.
     */
    private int index = -1;
    private UserProfile user;
    private boolean flagged;
    private RequestDates request;
    private String filter = "";

    public training.TrainingRecord getMember() {
        return member;
    }

    public int getIndex() {
        return index;
    }

    public UserProfile getUser() {
        return user;
    }

    public RequestDates getRequest() {
        return request;
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Requires setMember to have been called with a non-null member, otherwise member.getId()
     * throws NullPointerException.
     */
    public boolean isMine() {
        return member.getId() == Application_Schoox.getInstance().getCurrentUserId();
    }

    public void setMember(training.TrainingRecord member) {
        this.member = member;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setRequest(RequestDates request) {
        this.request = request;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
