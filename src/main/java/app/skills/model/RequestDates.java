/*
 * Holds one skill request's dates, flags and id, built either from server JSON by parse or from a
 * SkillRequest by fromRecord. It also holds the skills loaded for that request later through
 * setItems. The start date is kept in seconds and scaled when read.
 */
package app.skills.model;

import core.schoox.utils.DateTimeUtils;

import skills.SkillRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RequestDates implements Serializable {

    private long startDate;
    private long dueDate;
    private boolean completed;
    private boolean active;
    private int datesId;
    private List<UserSkill> items;

    public static RequestDates parse(JSONObject json) {

        RequestDates date = new RequestDates();
        // -1 marks a missing start date. The due date (epoch seconds) is kept as the status code
        // that RequestAdapter reads: 1 (over due) once it has passed, else 0 (on time).
        date.startDate = json.optLong("startDate", -1);
        long due = json.optLong("dueDate", 0);
        // For example, a due date 3600 seconds in the past gives 1, while a due date of 0 or a
        // future time gives 0.
        date.dueDate = due > 0 && due * 1000 < System.currentTimeMillis() ? 1 : 0;
        // Only the text "1" counts as completed; a numeric 1 is also read as the text "1".
        date.completed = json.optString("status", "0").equals("1");
        date.active = json.optBoolean("active", false);
        date.datesId = json.optInt("datesId", 0);

        return date;

    }

    /**
     * Converts each record in order; an empty input gives an empty list.
     */
    public static List<RequestDates> convertAll(List<SkillRequest> skillRequests) {

        List<RequestDates> requests = new ArrayList<>();

        for (SkillRequest record : skillRequests)
            requests.add(fromRecord(record));

        return requests;

    }

    public static RequestDates fromRecord(SkillRequest record) {

        RequestDates date = new RequestDates();
        date.startDate = DateTimeUtils.toTimestamp(record.getDateUtc());
        // This path stores the due-day count, a status code as RequestAdapter reads it, like parse.
        date.dueDate = record.getDueDays();
        date.completed = record.getStatus() == 1;
        date.active = record.isActive();
        // The id is narrowed to int, so an id beyond the int range does not keep its value.
        date.datesId = (int) record.getId();

        return date;

    }

    public int getDatesId() {
        return datesId;
    }

    public long getDueDate() {
        return dueDate;
    }

    /**
     * Returns the first skill with that id, or null if there is none. items stays null until
     * setItems runs, so setItems must be called first.
     */
    public UserSkill findItem(int itemId) {

        for (UserSkill skill : items) {

            if (skill.getSkillId() == itemId)
                return skill;

        }

        return null;

    }

    /**
     * Converts seconds to milliseconds; a missing start date stored as -1 gives -1000.
     */
    public long getStartDateMillis() {
        return startDate * 1000;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDatesId(int datesId) {
        this.datesId = datesId;
    }

    public void setItems(List<UserSkill> items) {
        this.items = items;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
