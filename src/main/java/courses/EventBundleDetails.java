/*
 * Turns a bundle JSON object into a list item holding the bundle's flags, texts, connected course
 * or curriculum data, and its BundleEvent entries. fromJson reads a few required keys with strict
 * getters and the rest with opt getters and defaults. It then builds one BundleEvent per element
 * of the "events" array, tagging each with the bundleIndex passed in. A failure on a bundle-level
 * key discards the whole result, while a failure inside one event drops only that event.
 */
package courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBundleDetails extends ListItem {

    private String title;
    private String description;
    private String image;
    private String connectedTitle, connectedImage;
    private boolean autoApproved, deleted, previewMode, creator, hasEquivalents, connectedEnrolled;
    private boolean connectedArchived, connectedCurriculum, connectedCourse, hasMore;
    private int tpId, courseId, connectedProgress;
    /**
     * Holds the BundleEvent objects built by fromJson, and stays null until setEvents is called.
     */
    private ArrayList events;

    /**
     * Returns null for null input, or when any strictly read key ("autoApproved", "deleted",
     * "isCreator", "previewMode", "description" or "events") is missing or has the wrong type.
     */
    public static EventBundleDetails fromJson(JSONObject jsonObject, int bundleIndex) {
        if (jsonObject == null)
            return null;

        EventBundleDetails details = new EventBundleDetails();

        JSONArray eventArray;
        try {
            details.setAutoApproved(jsonObject.getBoolean("autoApproved"));
            details.setDeleted(jsonObject.getBoolean("deleted"));
            details.setCreator(jsonObject.getBoolean("isCreator"));
            details.setPreviewMode(jsonObject.getBoolean("previewMode"));
            details.setDescription(jsonObject.getString("description"));
            details.setHasEquivalents(jsonObject.optBoolean("hasEquivalents", false));
            details.setImage(jsonObject.optString("image", ""));
            details.setTitle(jsonObject.optString("title", ""));
            details.setConnectedTitle(jsonObject.optString("connectedTitle", ""));
            details.setConnectedImage(jsonObject.optString("connectedImage", ""));
            details.setConnectedProgress(jsonObject.optInt("connectedProgress", 0));
            details.setConnectedEnrolled(jsonObject.optBoolean("connectedEnrolled", false));
            details.setConnectedArchived(jsonObject.optBoolean("connectedArchived", false));
            details.setTpId(jsonObject.optInt("tpId", 0));
            details.setConnectedCurriculum(jsonObject.optBoolean("connectedCurriculum", false));
            details.setConnectedCourse(jsonObject.optBoolean("connectedCourse", false));
            details.setCourseId(jsonObject.optInt("courseId", 0));

            // Unlike the other flags, which default to false, hasMore defaults to true when the
            // key is absent.
            details.setHasMore(jsonObject.optBoolean("hasMore", true));
            JSONObject eventJson;
            ArrayList events = new ArrayList();
            // A missing "events" array fails the whole parse, but an empty array gives an empty
            // event list.
            eventArray = jsonObject.getJSONArray("events");

            for (int i = 0; i < eventArray.length(); i++) {
                BundleEvent event = new BundleEvent();
                // This inner catch logs a malformed event and leaves it out, so positions in the
                // list can differ from indices in the JSON array.
                try {
                    event.setBundleIndex(bundleIndex);
                    eventJson = eventArray.getJSONObject(i);
                    event.setId(eventJson.getInt("id"));
                    event.setTitle(eventJson.getString("title"));
                    event.setFrom(eventJson.getString("from"));
                    event.setTo(eventJson.getString("to"));
                    event.setLocation(eventJson.getString("location"));
                    event.setRegistered(eventJson.getBoolean("isRegistered"));
                    event.setRejected(eventJson.getBoolean("isRejected"));
                    event.setReserved(eventJson.getBoolean("hasReserved"));
                    event.setMaxed(eventJson.getBoolean("isMaxed"));
                    event.setAvailable(eventJson.getBoolean("isAvailable"));
                    // Stored inverted, so "notAvailableYet" true becomes availableYet false.
                    event.setAvailableYet(!eventJson.getBoolean("notAvailableYet"));
                    // These fields use opt getters, so the times default to 0 and sameDate
                    // defaults to false.
                    event.setStartTime(eventJson.optLong("startTime"));
                    event.setEndTime(eventJson.optLong("endTime"));
                    event.setSameDate(eventJson.optBoolean("sameDate"));

                    // Only a positive seat count is kept; a missing, zero, negative or non-numeric
                    // value becomes -1. For example, 0 becomes -1 and 12 stays 12.
                    if (eventJson.has("seatsNr") && eventJson.optInt("seatsNr", -1) > 0) {
                        event.setSeatsNr(eventJson.optInt("seatsNr"));
                    } else
                        event.setSeatsNr(-1);
                    events.add(event);

                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }
            details.setEvents(events);


        } catch (Exception e) {
            // Catches any failure at the bundle level, such as a missing required key, logs it,
            // and returns null instead of a partly filled object.
            AppUtils.logException(e);
            return null;
        }

        return details;
    }

    public void setConnectedArchived(boolean connectedArchived) {
        this.connectedArchived = connectedArchived;
    }

    public void setConnectedCourse(boolean connectedCourse) {
        this.connectedCourse = connectedCourse;
    }

    public void setConnectedCurriculum(boolean connectedCurriculum) {
        this.connectedCurriculum = connectedCurriculum;
    }

    public void setConnectedEnrolled(boolean connectedEnrolled) {
        this.connectedEnrolled = connectedEnrolled;
    }

    public void setConnectedImage(String connectedImage) {
        this.connectedImage = connectedImage;
    }

    public void setConnectedProgress(int connectedProgress) {
        this.connectedProgress = connectedProgress;
    }

    public void setConnectedTitle(String connectedTitle) {
        this.connectedTitle = connectedTitle;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHasEquivalents(boolean hasEquivalents) {
        this.hasEquivalents = hasEquivalents;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setEvents(ArrayList events) {
        this.events = events;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTpId(int tpId) {
        this.tpId = tpId;
    }

    public String getConnectedImage() {
        return connectedImage;
    }

    public int getConnectedProgress() {
        return connectedProgress;
    }

    public String getConnectedTitle() {
        return connectedTitle;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ArrayList getEvents() {
        return events;
    }

    public String getTitle() {
        return title;
    }

    public int getTpId() {
        return tpId;
    }

    public boolean isConnectedArchived() {
        return connectedArchived;
    }

    public boolean isConnectedCourse() {
        return connectedCourse;
    }

    public boolean isConnectedCurriculum() {
        return connectedCurriculum;
    }

    public boolean isConnectedEnrolled() {
        return connectedEnrolled;
    }

    public boolean isHasEquivalents() {
        return hasEquivalents;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setAutoApproved(boolean autoApproved) {
        this.autoApproved = autoApproved;
    }
}
