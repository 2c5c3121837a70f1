/*
 * Turns an event-details response into one list item. parse descends into the "event" object,
 * copies the scalar fields with opt getters, hands the buttons block to ActionPanel.parse and the
 * qrCode block to QrCodeSettings.fromJson, and builds lists of CustomField and AssignmentItem
 * objects. Every exception is logged and the whole result becomes null, so a missing "event",
 * "buttons" or "qrCode" object, or a non-object element in customFields, discards every field read
 * so far.
 */
package events2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetails extends ListItem {

    private long id;
    private String description, ownerName;
    private boolean showAvailableSeats, showMaps;
    private int seatsAvailable, attendees, pollsNum;
    private String venueTitle, venueRoom, venueInfo;
    /**
     * Boxed Double filled by autoboxing optDouble. When the key is missing or not numeric the
     * value is NaN, not null, so a null check alone does not detect missing coordinates.
     */
    private Double latitude, longitude;
    private String eventAddress;
    /**
     * Raw lists: instructors holds AssignmentItem and customFields holds CustomField; after a
     * successful parse both are empty, not null.
     */
    private ArrayList instructors, customFields;
    /**
     * ActionPanel.parse can itself return null when its own required objects are missing, and that
     * does not fail this parse, so actionPanel may be null even when the details parsed.
     */
    private ActionPanel actionPanel;
    private QrCodeSettings qrCode;

    public EventDetails() {
    }

    public static EventDetails parse(JSONObject obj) {

        if (obj == null) return null;

        EventDetails result = new EventDetails();

        // New items start unselected in the inherited ListItem state.
        result.setSelected(false);

        try {

            // "event" is required: getJSONObject throws when it is absent, and the catch then
            // returns null.
            JSONObject objEvent = obj.getJSONObject("event");
            result.setId(objEvent.optLong("id"));
            result.setDescription(objEvent.optString("description"));
            result.setOwnerName(objEvent.optString("ownerName"));
            result.setShowAvailableSeats(objEvent.optBoolean("showAvailableSeats"));
            // optInt gives 0 for absent keys, so a value of 0 here cannot be told apart from a
            // missing key.
            result.setSeatsAvailable(objEvent.optInt("seatsAvailable"));
            result.setAttendees(objEvent.optInt("attendees"));
            result.setPollsNum(objEvent.optInt("pollsNum"));
            result.setVenueTitle(objEvent.optString("venueTitle"));
            result.setVenueRoom(objEvent.optString("venueRoom"));
            result.setVenueInfo(objEvent.optString("venueInfo"));
            result.setLatitude(objEvent.optDouble("latitude"));
            result.setLongitude(objEvent.optDouble("longitude"));
            result.setShowMaps(objEvent.optBoolean("showMaps"));
            result.setEventAddress(objEvent.optString("eventAddress"));
            // The JSON key "buttons" feeds the ActionPanel, which in turn reads its own nested
            // "buttons" object for RsvpButtons, so the RSVP flags sit at event.buttons.buttons.
            result.setActionPanel(ActionPanel.parse(objEvent.getJSONObject("buttons")));
            // The qrCode object is required here too; QrCodeSettings.fromJson decides how its
            // contents are read.
            result.setQrCode(QrCodeSettings.fromJson(objEvent.getJSONObject("qrCode")));

            ArrayList customFields = new ArrayList();

            // A missing key or a non-array value leaves the list empty. Each element must be an
            // object, because getJSONObject(i) throws otherwise and nulls the whole result.
            if (objEvent.has("customFields")) {

                JSONArray jArr = objEvent.optJSONArray("customFields");

                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); i++) {
                        CustomField cf = new CustomField();
                        JSONObject fieldJson = jArr.getJSONObject(i);
                        cf.setName(fieldJson.optString("name"));
                        cf.setValue(fieldJson.optString("value"));
                        // Absent keys in a field become "" through optString.
                        cf.setValueUtc(fieldJson.optString("valueUTC"));
                        cf.setType(fieldJson.optString("type"));
                        customFields.add(cf);
                    }
                }
            }

            result.setCustomFields(customFields);

            ArrayList instructors = new ArrayList();

            // Follows the same empty-list rule as customFields, but elements are read with
            // optString, so numbers or objects are stored as their text and never throw.
            if (objEvent.has("instructors")) {
                JSONArray jArr = objEvent.optJSONArray("instructors");
                if (jArr != null) {
                    for (int i = 0; i < jArr.length(); i++) {
                        // Each instructor is a plain string wrapped in an AssignmentItem holding only its
                        // text.
                        AssignmentItem l = new AssignmentItem();
                        l.setText(jArr.optString(i));
                        instructors.add(l);
                    }
                }
            }

            result.setInstructors(instructors);

        } catch (Exception e) {
            AppUtils.logException(e);
            result = null;
        }

        return result;
    }

    public boolean isShowAvailableSeats() {
        return showAvailableSeats;
    }

    public boolean isShowMaps() {
        return showMaps;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventAddress(String eventAddress) {
        this.eventAddress = eventAddress;
    }

    public void setActionPanel(ActionPanel actionPanel) {
        this.actionPanel = actionPanel;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInstructors(ArrayList instructors) {
        this.instructors = instructors;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPollsNum(int pollsNum) {
        this.pollsNum = pollsNum;
    }

    public void setQrCode(QrCodeSettings qrCode) {
        this.qrCode = qrCode;
    }

    public void setSeatsAvailable(int seatsAvailable) {
        this.seatsAvailable = seatsAvailable;
    }

    public void setShowAvailableSeats(boolean showAvailableSeats) {
        this.showAvailableSeats = showAvailableSeats;
    }

    public void setShowMaps(boolean showMaps) {
        this.showMaps = showMaps;
    }

    public void setVenueInfo(String venueInfo) {
        this.venueInfo = venueInfo;
    }

    public void setVenueRoom(String venueRoom) {
        this.venueRoom = venueRoom;
    }

    public void setVenueTitle(String venueTitle) {
        this.venueTitle = venueTitle;
    }

    public int getAttendees() {
        return attendees;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }

    public String getDescription() {
        return description;
    }

    public String getEventAddress() {
        return eventAddress;
    }

    public ActionPanel getActionPanel() {
        return actionPanel;
    }

    public long getId() {
        return id;
    }

    public ArrayList getInstructors() {
        return instructors;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPollsNum() {
        return pollsNum;
    }

    public QrCodeSettings getQrCode() {
        return qrCode;
    }

    public int getSeatsAvailable() {
        return seatsAvailable;
    }

    public String getVenueInfo() {
        return venueInfo;
    }

    public String getVenueRoom() {
        return venueRoom;
    }

    public String getVenueTitle() {
        return venueTitle;
    }
}
