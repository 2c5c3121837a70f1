/*
 * Mutable holder of per-screen timing, gesture and action data kept in public fields.
 */
package app.session;

import java.util.ArrayList;

public final class TimelineData {
    public String activityName;
    public float viewAppearedTime;
    /**
     * The lists start empty rather than null, so callers can add to them at once; label likewise
     * starts as an empty string.
     */
    public ArrayList gestureList = new ArrayList<>();
    public ArrayList screenActionList = new ArrayList<>();

    public float viewedTime;
    public boolean userTagged;
    public boolean ignoreGesture;
    public String label = "";

    @Override
    public String toString() {
        // label is left out of this text form.
        return "TimelineData{" +
                "activityName='" + activityName + '\'' +
                ", viewAppearedTime=" + viewAppearedTime +
                ", gestureList=" + gestureList +
                ", screenActionList=" + screenActionList +
                ", viewedTime=" + viewedTime +
                ", userTagged=" + userTagged +
                ", ignoreGesture=" + ignoreGesture +
                '}';
    }
}
