/*
 * Turns an API JSON object into an event-details result. The result carries either a status code
 * and message, or the event's title, picture, type, entry list and user-management permissions.
 * fromJson is the only builder: it starts each instance unselected, fills it through the setters,
 * and returns null for null input or when any step throws. EventTab.parseList parses the entry
 * list, and addEntries gathers it; the other members are plain accessors for the copied values.
 */
package events2;

import app.courses.EventTab;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventDetails2 extends ApiResult {
    private String title;
    private String picture;
    private int eventType;
    /**
     * Raw list of whatever EventTab.parseList returns; it starts empty and only grows through
     * addEntries.
     */
    private ArrayList entries = new ArrayList<>();
    private boolean canRegisterUsers;
    private boolean canUnregisterUsers;
    private boolean canNotifyUsers;
    private boolean canInviteUsers;
    private boolean canSeeWaitingList;
    private boolean canMarkUsersAsAttended;


    /**
     * Example: type "ILT_Event" matches "ilt_event" case-insensitively and gives 0, while "vc" or
     * a missing type gives 1.
     */
    public static EventDetails2 fromJson(JSONObject jo) {
        if (jo == null) return null;
        EventDetails2 eventDetails = new EventDetails2();
        eventDetails.setSelected(false);
        try {
            // A "status" key marks a status response: its code goes into the inherited position
            // and its message into the label, and no event field is read.
            if (jo.has("status")) {
                eventDetails.setPosition(jo.optInt("status"));
                eventDetails.setLabel(jo.optString("message"));
            } else {
                // getJSONObject throws when "event" is absent, and a missing "list" array makes
                // the toString call fail on null. Both land in the catch, so the method returns
                // null.
                JSONObject eventJson = jo.getJSONObject("event");
                ArrayList entries = EventTab.parseList(eventJson.optJSONArray("list").toString());
                eventDetails.addEntries(entries);
                // 0 for ILT events, 1 for every other type
                eventDetails.setEventType((eventJson.optString("type").equalsIgnoreCase("ilt_event") ? 0 : 1));
                eventDetails.setTitle(eventJson.optString("title"));
                eventDetails.setPicture(eventJson.optString("picture"));
                // Each permission flag reads as false when its key is missing.
                eventDetails.setCanRegisterUsers(eventJson.optBoolean("canRegisterUsers"));
                eventDetails.setCanUnregisterUsers(eventJson.optBoolean("canUnregisterUsers"));
                eventDetails.setCanNotifyUsers(eventJson.optBoolean("canNotifyUsers"));
                eventDetails.setCanInviteUsers(eventJson.optBoolean("canInviteUsers"));
                eventDetails.setCanSeeWaitingList(eventJson.optBoolean("canSeeWaitingList"));
                eventDetails.setCanMarkUsersAsAttended(eventJson.optBoolean("canMarkUsersAsAttended"));
            }
            return eventDetails;
        } catch (Exception e) {
            // The exception is logged, not rethrown, and control falls through to the null return.
            AppUtils.logException(e);
        }
        return null;
    }


    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }


    /**
     * Appends rather than replaces, so two calls keep both batches.
     */
    public void addEntries(ArrayList entries) {
        this.entries.addAll(entries);
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * Returns the live list, so a caller's changes show up in this object.
     */
    public ArrayList getEntries() {
        return entries;
    }

    public boolean isCanInviteUsers() {
        return canInviteUsers;
    }

    public boolean isCanMarkUsersAsAttended() {
        return canMarkUsersAsAttended;
    }

    public boolean isCanNotifyUsers() {
        return canNotifyUsers;
    }

    public boolean isCanRegisterUsers() {
        return canRegisterUsers;
    }

    public boolean isCanSeeWaitingList() {
        return canSeeWaitingList;
    }

    public boolean isCanUnregisterUsers() {
        return canUnregisterUsers;
    }

    public void setCanInviteUsers(boolean canInviteUsers) {
        this.canInviteUsers = canInviteUsers;
    }

    public void setCanMarkUsersAsAttended(boolean canMarkUsersAsAttended) {
        this.canMarkUsersAsAttended = canMarkUsersAsAttended;
    }

    public void setCanNotifyUsers(boolean canNotifyUsers) {
        this.canNotifyUsers = canNotifyUsers;
    }

    public void setCanRegisterUsers(boolean canRegisterUsers) {
        this.canRegisterUsers = canRegisterUsers;
    }

    public void setCanSeeWaitingList(boolean canSeeWaitingList) {
        this.canSeeWaitingList = canSeeWaitingList;
    }

    public void setCanUnregisterUsers(boolean canUnregisterUsers) {
        this.canUnregisterUsers = canUnregisterUsers;
    }
}
