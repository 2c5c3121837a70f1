/*
 * Parses one details answer in a single pass of fromJson. Every field under "data" is read with a
 * default, so missing flags are false, missing counts 0 and missing texts empty. Instructors
 * become Participant.parse results and custom fields CustomField objects, both kept in reply order
 * in lists that start empty and are never replaced. getPrimaryInstructor then searches the parsed
 * instructors.
 */
package app.courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import events2.CustomField;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The details ("get_details") of one curriculum as the card's summary shows them: the user's
 * enrolment and progress, the counts of its parts, instructors and custom fields.
 */
public class CourseDetails extends ListItem {
    private double progress;
    private String totalTimeString = "";
    private boolean completedByAdmin;
    private boolean enrolled;
    private boolean pendingApproval;
    private boolean canDropout;
    private boolean required;
    private boolean dueDatePassed;
    private String dueDate = "";
    private int totalCompletions;
    private boolean certifications;
    private int totalCourses;
    private int totalSupplementalMaterials;
    private int totalEvents;
    private int totalPolls;
    private String categoryName = "";
    private String description = "";
    private String outlineLink = "";
    /**
     * Created here and only added to, so getInstructors and getCustomFields never return null.
     */
    private ArrayList instructors = new ArrayList();
    private ArrayList customFields = new ArrayList();

    /**
     * The answer's "status" becomes the code (200 on success) and "message" the error text; the
     * details themselves sit under "data". Returns null for null input.
     */
    public static CourseDetails fromJson(JSONObject o) {
        if (o == null) return null;
        CourseDetails d = new CourseDetails();
        d.setSelected(false);
        d.setCode(o.optInt("status", 0));
        d.setLabel(o.optString("message", ""));
        JSONObject data = o.optJSONObject("data");
        // Without "data" the object carries only the status and message; every other field keeps
        // its initial value.
        if (data == null) return d;
        try {
            // Progress is kept as a double, unlike CourseItem's int progress.
            d.progress = data.optDouble("progress", 0);
            d.totalTimeString = data.optString("totalTime", "");
            d.completedByAdmin = data.optBoolean("completedByAdmin");
            d.enrolled = data.optBoolean("enrolled");
            d.pendingApproval = data.optBoolean("pendingApproval");
            d.canDropout = data.optBoolean("canDropout");
            d.required = data.optBoolean("required");
            d.dueDatePassed = data.optBoolean("dueDatePassed");
            d.dueDate = data.optString("dueDate", "");
            // The count is read from "completions".
            d.totalCompletions = data.optInt("completions");
            // Only a flag: this parser reads no list of certificates.
            d.certifications = data.optBoolean("hasCertifications");
            d.totalCourses = data.optInt("courses");
            d.totalSupplementalMaterials = data.optInt("supplementalMaterials");
            d.totalEvents = data.optInt("events");
            d.totalPolls = data.optInt("polls");
            d.categoryName = data.optString("category", "");
            d.description = data.optString("description", "");
            d.outlineLink = data.optString("outlineLink", "");
            JSONArray arr = data.optJSONArray("instructors");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // getJSONObject throws for a non-object entry. The catch then keeps the fields
                    // already read and the instructors added so far, but skips the rest, including
                    // every custom field.
                    d.instructors.add(Participant.parse(arr.getJSONObject(i)));
                }
            }
            arr = data.optJSONArray("customFields");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject c = arr.getJSONObject(i);
                    CustomField cf = new CustomField();
                    // optString without a default gives an empty string for a missing key, so no
                    // CustomField property is set to null.
                    cf.setName(c.optString("name"));
                    cf.setValue(c.optString("value"));
                    cf.setValueUtc(c.optString("valueUTC"));
                    cf.setType(c.optString("type"));
                    d.customFields.add(cf);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return d;
    }

    public double getProgress() {
        return progress;
    }

    public String getTotalTimeString() {
        return totalTimeString;
    }

    public boolean isCompletedByAdmin() {
        return completedByAdmin;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public boolean isCanDropout() {
        return canDropout;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isDueDatePassed() {
        return dueDatePassed;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getTotalCompletions() {
        return totalCompletions;
    }

    public boolean hasCertifications() {
        return certifications;
    }

    public int getTotalCourses() {
        return totalCourses;
    }

    public int getTotalSupplementalMaterials() {
        return totalSupplementalMaterials;
    }

    public int getTotalEvents() {
        return totalEvents;
    }

    public int getTotalPolls() {
        return totalPolls;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public String getOutlineLink() {
        return outlineLink;
    }

    public ArrayList getInstructors() {
        return instructors;
    }

    /** The instructor marked primary; null when none is. */
    public Participant getPrimaryInstructor() {
        // Instructors are checked in reply order, and the first one marked primary is returned
        // even if several are.
        for (Object o : instructors) {
            if (((Participant) o).isPrimary()) return (Participant) o;
        }
        return null;
    }

    public ArrayList getCustomFields() {
        return customFields;
    }
}
