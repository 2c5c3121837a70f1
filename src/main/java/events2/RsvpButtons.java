/*
 * Serializable set of RSVP, join and start options for an event, read by parse from the nested
 * buttons object that ActionPanel.parse passes in. Each field is copied from the JSON key of the
 * same name with org.json's opt getters, so absent keys become false, "" or 0 rather than errors.
 * Getters expose the flags, URLs and connected-item values that the rest of the event code reads.
 */
package events2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class RsvpButtons implements Serializable {
    /**
     * Sixteen boolean flags, each false when its key is missing. optBoolean also accepts the
     * strings "true" and "false" in any case; any other value gives false.
     */
    private boolean yes, maybe, no, register, reserveSeat, cancel, joinEvent, cannotJoin, startEvent, dropDown, showJoinEvent, showStartEvent, connectedCourse, connectedCurriculum, connectedUserEnrolled, shouldShowConnectedProgress;
    /**
     * String fields default to "" through optString, so an empty string, not null, marks a missing
     * URL or title.
     */
    private String dropDownValue, startEventUrl, joinEventUrl, connectedTitle, connectedImage, connectedLink;
    /**
     * Ids default to 0 when absent; optLong also parses numeric strings, so "42" gives 42.
     */
    private long connectedCourseId, tpId, connectedCurriculumId, courseId;
    /**
     * Read with optInt, so a fractional value such as 42.7 is truncated to 42.
     */
    private int connectedProgress;

    public RsvpButtons() {
    }

    public static RsvpButtons parse(JSONObject obj) {

        // A null input gives null without logging, the same contract as the parse methods of
        // ActionPanel and TextLabel.
        if (obj == null) return null;

        RsvpButtons result = new RsvpButtons();


        // Every read is an opt call on the given object. If anything still throws, the partly
        // filled result is discarded and null is returned.
        try {

            result.setYes(obj.optBoolean("yes"));
            result.setMaybe(obj.optBoolean("maybe"));
            result.setNo(obj.optBoolean("no"));
            result.setRegister(obj.optBoolean("register"));
            result.setReserveSeat(obj.optBoolean("reserveSeat"));
            result.setCancel(obj.optBoolean("cancel"));
            result.setJoinEvent(obj.optBoolean("joinEvent"));
            result.setCannotJoin(obj.optBoolean("cannotJoin"));
            result.setStartEvent(obj.optBoolean("startEvent"));
            result.setDropDown(obj.optBoolean("dropDown"));
            // A single string kept here, separate from the list of strings held in ActionPanel's
            // dropDownValues.
            result.setDropDownValue(obj.optString("dropDownValue"));
            result.setShowStartEvent(obj.optBoolean("showStartEvent"));
            // Each URL and its matching show flag come from separate keys, so a URL can be
            // non-empty while its show flag is false.
            result.setStartEventUrl(obj.optString("startEventUrl"));
            result.setShowJoinEvent(obj.optBoolean("showJoinEvent"));
            result.setJoinEventUrl(obj.optString("joinEventUrl"));
            // The connectedCourse and connectedCurriculum flags and their ids are read
            // independently, so a flag can be true while its id is 0.
            result.setConnectedCourse(obj.optBoolean("connectedCourse"));
            result.setConnectedCourseId(obj.optLong("connectedCourseId"));
            result.setConnectedTitle(obj.optString("connectedTitle"));
            result.setConnectedLink(obj.optString("connectedLink"));
            result.setCourseId(obj.optLong("courseId"));
            result.setConnectedCurriculum(obj.optBoolean("connectedCurriculum"));
            result.setConnectedCurriculumId(obj.optLong("connectedCurriculumId"));
            result.setConnectedImage(obj.optString("connectedImage"));
            result.setConnectedProgress(obj.optInt("connectedProgress"));
            result.setConnectedUserEnrolled(obj.optBoolean("connectedUserEnrolled"));
            result.setTpId(obj.optLong("tpId"));
            result.setShouldShowConnectedProgress(obj.optBoolean("shouldShowConnectedProgress"));

        } catch (Exception e) {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public long getConnectedCourseId() {
        return connectedCourseId;
    }

    public long getConnectedCurriculumId() {
        return connectedCurriculumId;
    }

    public String getConnectedImage() {
        return connectedImage;
    }

    /**
     * Returns the raw int from the JSON; no clamping to any range happens here.
     */
    public int getConnectedProgress() {
        return connectedProgress;
    }

    public String getConnectedTitle() {
        return connectedTitle;
    }

    public String getDropDownValue() {
        return dropDownValue;
    }

    public String getJoinEventUrl() {
        return joinEventUrl;
    }

    public String getStartEventUrl() {
        return startEventUrl;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isConnectedCourse() {
        return connectedCourse;
    }

    public boolean isConnectedCurriculum() {
        return connectedCurriculum;
    }

    public boolean isConnectedUserEnrolled() {
        return connectedUserEnrolled;
    }

    public boolean isMaybe() {
        return maybe;
    }

    public boolean isNo() {
        return no;
    }

    public boolean isRegister() {
        return register;
    }

    public boolean isReserveSeat() {
        return reserveSeat;
    }

    public boolean isShouldShowConnectedProgress() {
        return shouldShowConnectedProgress;
    }

    public boolean isShowJoinEvent() {
        return showJoinEvent;
    }

    public boolean isShowStartEvent() {
        return showStartEvent;
    }

    public boolean isYes() {
        return yes;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCannotJoin(boolean cannotJoin) {
        this.cannotJoin = cannotJoin;
    }

    public void setConnectedCourse(boolean connectedCourse) {
        this.connectedCourse = connectedCourse;
    }

    public void setConnectedCourseId(long connectedCourseId) {
        this.connectedCourseId = connectedCourseId;
    }

    public void setConnectedCurriculum(boolean connectedCurriculum) {
        this.connectedCurriculum = connectedCurriculum;
    }

    public void setConnectedCurriculumId(long connectedCurriculumId) {
        this.connectedCurriculumId = connectedCurriculumId;
    }

    public void setConnectedImage(String connectedImage) {
        this.connectedImage = connectedImage;
    }

    public void setConnectedLink(String connectedLink) {
        this.connectedLink = connectedLink;
    }

    public void setConnectedProgress(int connectedProgress) {
        this.connectedProgress = connectedProgress;
    }

    public void setConnectedTitle(String connectedTitle) {
        this.connectedTitle = connectedTitle;
    }

    public void setConnectedUserEnrolled(boolean connectedUserEnrolled) {
        this.connectedUserEnrolled = connectedUserEnrolled;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setDropDown(boolean dropDown) {
        this.dropDown = dropDown;
    }

    public void setDropDownValue(String dropDownValue) {
        this.dropDownValue = dropDownValue;
    }

    public void setJoinEvent(boolean joinEvent) {
        this.joinEvent = joinEvent;
    }

    public void setJoinEventUrl(String joinEventUrl) {
        this.joinEventUrl = joinEventUrl;
    }

    public void setMaybe(boolean maybe) {
        this.maybe = maybe;
    }

    public void setNo(boolean no) {
        this.no = no;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setReserveSeat(boolean reserveSeat) {
        this.reserveSeat = reserveSeat;
    }

    public void setShouldShowConnectedProgress(boolean shouldShowConnectedProgress) {
        this.shouldShowConnectedProgress = shouldShowConnectedProgress;
    }

    public void setShowJoinEvent(boolean showJoinEvent) {
        this.showJoinEvent = showJoinEvent;
    }

    public void setShowStartEvent(boolean showStartEvent) {
        this.showStartEvent = showStartEvent;
    }

    public void setStartEvent(boolean startEvent) {
        this.startEvent = startEvent;
    }

    public void setStartEventUrl(String startEventUrl) {
        this.startEventUrl = startEventUrl;
    }

    public void setTpId(long tpId) {
        this.tpId = tpId;
    }

    public void setYes(boolean yes) {
        this.yes = yes;
    }
}
