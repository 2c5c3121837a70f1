/*
 * Parses a JSON response into a ListItem holding EventSummary entries, one per element of the
 * "members" array. Each member's fields are stored through EventSummary setters, and its time
 * fields are bundled into an EventTimeData attached with setCategory.
 */
package events2;

import calendar.EventTimeData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventMemberList extends ListItem {

    private ArrayList<EventSummary> members;

    public static EventMemberList parseMembers(JSONObject object) {
        EventMemberList eventMemberList = new EventMemberList();
        eventMemberList.setSelected(false);

        ArrayList<EventSummary> members = new ArrayList<>();
        // A null object yields an empty, non-null members list. A missing "members" array or a
        // non-object element throws and makes the method return null instead.
        if (object != null) {
            try {
                JSONArray jsonArray = object.getJSONArray("members");
                for (int i = 0; i < jsonArray.length(); i++) {
                    EventSummary eventSummary = new EventSummary();
                    JSONObject item = jsonArray.getJSONObject(i);

                    // Missing fields fall back to opt defaults (0, false or ""). Readers must use
                    // the matching getters: for example, userId is read back through the
                    // start-time getter and eventId through the end-time getter.
                    eventSummary.setId(item.optLong("id"));
                    eventSummary.setStartTime(item.optLong("userId"));
                    eventSummary.setEndTime(item.optLong("eventId"));
                    eventSummary.setSortOrder(item.optLong("registeredAt"));
                    eventSummary.setEnabled(item.optBoolean("showApprove"));
                    eventSummary.setCancelled(item.optBoolean("canAddUserToEvent"));
                    eventSummary.setTitle(item.optString("firstname"));
                    eventSummary.setLocation(item.optString("lastname"));
                    eventSummary.setDescription(item.optString("middlename"));
                    eventSummary.setType(item.optString("thumb"));
                    eventSummary.setStatus(item.optString("eventDate"));
                    eventSummary.setUrl(item.optString("eventTitle"));
                    eventSummary.setImageUrl(item.optString("cannotAddUserToEventReason"));

                    EventTimeData eventTimeData = new EventTimeData();
                    eventTimeData.setStartTime(item.optLong("startTime"));
                    eventTimeData.setEndTime(item.optLong("endTime"));
                    eventTimeData.setSameDate(item.optBoolean("sameDate"));
                    eventTimeData.setShowHour(item.optBoolean("showHour"));
                    eventTimeData.setText(item.optString("text"));

                    eventSummary.setCategory(eventTimeData);

                    members.add(eventSummary);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }
        eventMemberList.setMembers(members);
        return eventMemberList;
    }

    public ArrayList getMembers() {
        return members;
    }

    public void setMembers(ArrayList members) {
        this.members = members;
    }
}
