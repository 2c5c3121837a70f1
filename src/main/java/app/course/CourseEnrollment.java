/*
 * Holds one enrollment in a course as parsed from a JSON response, and offers comparators for
 * sorting lists of enrollments. fromJsonList walks data.courses.list and hands each element's text
 * to fromJson, which copies recognised keys into fields through the setters and leaves absent keys
 * at their defaults. Parse failures at either level are logged through AppUtils and give a null
 * from fromJson or an empty list from fromJsonList. The comparators read only name, completed,
 * progress and totalCourseTimeSec, so those fields decide display order.
 */
package app.course;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEnrollment implements Serializable {
    /**
     * Fixed serialization id; Java matches it against serialized data when instances are read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String photo;
    private int progress;
    private String timeProgress;
    private int completionsCount;

    /**
     * Always set by fromJson from expiration_date_timestamp, so an absent key leaves 0.
     */
    private long expirationDate;
    private boolean reassigned;

    private String pastTime;
    private int pastProgress;
    private String totalCourseTime;
    private int totalCourseTimeSec;
    /**
     * Always set from date_enrollment_timestamp, 0 when the key is absent.
     */
    private long dateEnrollment;
    private boolean dateDue;
    private boolean due;
    private boolean required;
    private boolean archived;
    private boolean completeByAdmin;
    private boolean completeAsEquivalent;
    private boolean completeByAdminAsMaintainProgress;
    private int originalProgress;
    private boolean canSeeSettings;
    private String lastProgress;
    /**
     * Completion date as text; byCompletedDate parses it as full month name, day and year with US
     * English names, and treats null or empty as not completed.
     */
    private String completed;
    private long completedTimestamp;
    /**
     * Always set from last_retake_date_timestamp, 0 when the key is absent.
     */
    private long lastRetakeDate;
    private boolean locked;
    private String belongs;
    private String completedBy;
    private int academyId;
    private String assigneeFirstName;
    private String assigneeLastName;
    private String assigneeEmail;
    private String academyTitle;
    /**
     * Set only when AppUtils.validOrNull returns non-null for the url value.
     */
    private String url;



    /**
     * Empty constructor used by fromJson, which then fills fields one by one.
     */
    public CourseEnrollment (){
    }

    /**
     * Returns null for null input or malformed JSON; otherwise an instance in which each key
     * present overrides the field default. The has checks mean a missing key leaves 0, false or
     * null, while the three timestamp keys read with optLong and a default are always applied.
     */
    public static CourseEnrollment fromJson(String json) {
        CourseEnrollment courseEnrollment = new CourseEnrollment();
        if (json == null)
            return null;
        try {
            // Throws JSONException for text that is not a JSON object, which the catch below turns
            // into a null result.
            JSONObject response = new JSONObject(json);
            if (response.has("id") && response.optString("id") != null)
                courseEnrollment.setId(response.optString("id"));
            if (response.has("name") && response.optString("name") != null)
                courseEnrollment.setName(response.optString("name"));
            if (response.has("photo") && response.optString("photo") != null)
                courseEnrollment.setPhoto(response.optString("photo"));
            // optInt also accepts numeric strings and falls back to 0 when the value can't be read
            // as a number.
            if (response.has("progress"))
                courseEnrollment.setProgress(response.optInt("progress"));

            if (response.has("time_progress") && response.optString("time_progress") != null)
                courseEnrollment.setTimeProgress(response.optString("time_progress"));

            if (response.has("completions_count"))
                courseEnrollment.setCompletionsCount(response.optInt("completions_count"));

            // Read without a has check: an absent key yields the default 0.
            courseEnrollment.setExpirationDate(response.optLong("expiration_date_timestamp", 0));

            if (response.has("isReassigned"))
                courseEnrollment.setReassigned(response.optBoolean("isReassigned"));

            if (response.has("past_time") && response.optString("past_time") != null)
                courseEnrollment.setPastTime(response.optString("past_time"));

            if (response.has("past_progress"))
                courseEnrollment.setPastProgress(response.optInt("past_progress"));

            if (response.has("total_course_time") && response.optString("total_course_time") != null)
                courseEnrollment.setTotalCourseTime(response.optString("total_course_time"));

            if (response.has("total_course_time_sec"))
                courseEnrollment.setTotalCourseTimeSec(response.optInt("total_course_time_sec"));

            courseEnrollment.setDateEnrollment(response.optLong("date_enrollment_timestamp", 0));

            if (response.has("date_due_timestamp"))
                courseEnrollment.setDateDue(response.optBoolean("date_due_timestamp"));

            if (response.has("isDue"))
                courseEnrollment.setDue(response.optBoolean("isDue"));

            if (response.has("isRequired"))
                courseEnrollment.setRequired(response.optBoolean("isRequired"));

            if (response.has("archived"))
                courseEnrollment.setArchived(response.optBoolean("archived"));

            if (response.has("complete_by_admin"))
                courseEnrollment.setCompleteByAdmin(response.optBoolean("complete_by_admin"));

            if (response.has("complete_as_equivalent"))
                courseEnrollment.setCompleteAsEquivalent(response.optBoolean("complete_as_equivalent"));

            if (response.has("complete_by_admin_as_maintain_progress"))
                courseEnrollment.setCompleteByAdminAsMaintainProgress(response.optBoolean("complete_by_admin_as_maintain_progress"));

            if (response.has("original_progress"))
                courseEnrollment.setOriginalProgress(response.optInt("original_progress"));

            if (response.has("canSeeSettings"))
                courseEnrollment.setCanSeeSettings(response.optBoolean("canSeeSettings"));

            if (response.has("last_progress") && response.optString("last_progress") != null)
                courseEnrollment.setLastProgress(response.optString("last_progress"));

            if (response.has("completed") && response.optString("completed") != null)
                courseEnrollment.setCompleted(response.optString("completed"));

            if (response.has("completed_timestamp"))
                courseEnrollment.setCompletedTimestamp(response.optLong("completed_timestamp"));

            courseEnrollment.setLastRetakeDate(response.optLong("last_retake_date_timestamp", 0));

            if (response.has("isLocked"))
                courseEnrollment.setLocked(response.optBoolean("isLocked"));

            if (response.has("belongs") && response.optString("belongs") != null)
                courseEnrollment.setBelongs(response.optString("belongs"));

            if (response.has("academyId"))
                courseEnrollment.setAcademyId(response.optInt("academyId"));

            if (response.has("academyTitle") && response.optString("academyTitle") != null)
                courseEnrollment.setAcademyTitle(response.optString("academyTitle"));

            if (response.has("assigneeFirstName") && response.optString("assigneeFirstName") != null)
                courseEnrollment.setAssigneeFirstName(response.optString("assigneeFirstName"));

            if (response.has("assigneeLastName") && response.optString("assigneeLastName") != null)
                courseEnrollment.setAssigneeLastName(response.optString("assigneeLastName"));

            if (response.has("assigneeEmail") && response.optString("assigneeEmail") != null)
                courseEnrollment.setAssigneeEmail(response.optString("assigneeEmail"));

            if (response.has("completed_by") && response.optString("completed_by") != null)
                courseEnrollment.setCompletedBy(response.optString("completed_by"));

            // Unlike the other string keys, url must also pass AppUtils.validOrNull before it is
            // stored.
            if (response.has("url") && AppUtils.validOrNull(response.optString("url")) != null)
                courseEnrollment.setUrl(response.optString("url"));

            return courseEnrollment;
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Reached only after a logged JSONException.
        return null;
    }

    /**
     * Expects an object holding data.courses.list. Invalid JSON or a missing data or courses
     * object throws JSONException and yields an empty list; a missing or non-array list also
     * yields an empty list, without logging.
     */
    public static List<CourseEnrollment> fromJsonList(String json) {
        List<CourseEnrollment> courseEnrollments = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            JSONArray list = response.getJSONObject("data").getJSONObject("courses").optJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // Each element is turned back into text and parsed again by fromJson; elements
                    // that fail come back null and are skipped, so the result can be shorter than
                    // the array.
                    CourseEnrollment courseEnrollment = fromJson(list.get(i).toString());
                    if (courseEnrollment != null)
                        courseEnrollments.add(courseEnrollment);
                }
            }
            return courseEnrollments;
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Reached after a logged JSONException; callers get a fresh empty list, never null.
        return new ArrayList<>();
    }

    /**
     * Raw completion date text, null when the key was absent.
     */
    public String getCompleted() {
        return completed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Percentage-style value from the progress key, 0 when absent; used by the progress
     * comparators.
     */
    public int getProgress() {
        return progress;
    }

    public String getTimeProgress() {
        return timeProgress;
    }

    /**
     * Seconds from total_course_time_sec, 0 when absent; used by the time comparators.
     */
    public int getTotalCourseTimeSec() {
        return totalCourseTimeSec;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setAcademyTitle(String academyTitle) {
        this.academyTitle = academyTitle;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public void setAssigneeFirstName(String assigneeFirstName) {
        this.assigneeFirstName = assigneeFirstName;
    }

    public void setAssigneeLastName(String assigneeLastName) {
        this.assigneeLastName = assigneeLastName;
    }

    public void setBelongs(String belongs) {
        this.belongs = belongs;
    }

    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }

    public void setCompleteAsEquivalent(boolean completeAsEquivalent) {
        this.completeAsEquivalent = completeAsEquivalent;
    }

    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }

    public void setCompleted(String completed) {
        this.completed = completed;
    }

    public void setCompleteByAdminAsMaintainProgress(boolean completeByAdminAsMaintainProgress) {
        this.completeByAdminAsMaintainProgress = completeByAdminAsMaintainProgress;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public void setCompletedTimestamp(long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }

    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }

    public void setDateDue(boolean dateDue) {
        this.dateDue = dateDue;
    }

    public void setDateEnrollment(long dateEnrollment) {
        this.dateEnrollment = dateEnrollment;
    }

    public void setDue(boolean due) {
        this.due = due;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReassigned(boolean reassigned) {
        this.reassigned = reassigned;
    }

    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setLastRetakeDate(long lastRetakeDate) {
        this.lastRetakeDate = lastRetakeDate;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriginalProgress(int originalProgress) {
        this.originalProgress = originalProgress;
    }

    public void setPastProgress(int pastProgress) {
        this.pastProgress = pastProgress;
    }

    public void setPastTime(String pastTime) {
        this.pastTime = pastTime;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }

    public void setTotalCourseTime(String totalCourseTime) {
        this.totalCourseTime = totalCourseTime;
    }

    public void setTotalCourseTimeSec(int totalCourseTimeSec) {
        this.totalCourseTimeSec = totalCourseTimeSec;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Case-insensitive name order: for the names apple and Banana the comparison is negative, so
     * apple comes first. Both names must be non-null.
     */
    public static final Comparator<CourseEnrollment> byNameAscending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return a.getName().compareToIgnoreCase(b.getName());
        }
    };

    /**
     * Swaps the arguments of the ascending form, giving Z to A order without regard to case.
     */
    public static final Comparator<CourseEnrollment> byNameDescending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return b.getName().compareToIgnoreCase(a.getName());
        }
    };

    // Entries without a completion date sort before dated ones
    public static final Comparator<CourseEnrollment> byCompletedDate
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            
            // A new formatter is built for every comparison, using full month names, day and year
            // in US English.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            
            // When both completed values are null or empty, neither branch applies and the pair
            // counts as equal.
            if ((a.getCompleted() != null && !a.getCompleted().isEmpty()) ||
                    (b.getCompleted() != null && !b.getCompleted().isEmpty())) {
                // Example: a empty and b dated gives -1, so a goes first; the reverse case gives
                // 1.
                if (a.getCompleted() == null || a.getCompleted().isEmpty())
                    return -1;
                if (b.getCompleted() == null || b.getCompleted().isEmpty())
                    return 1;

                try {
                    // Both dated: compares the parsed Date values, earlier first. If either string
                    // doesn't match the pattern, the exception is logged and the pair falls
                    // through to 0, counting as equal.
                    return sdf.parse(a.getCompleted()).compareTo(sdf.parse(b.getCompleted()));
                } catch (ParseException e1) {
                    AppUtils.logException(e1);
                }
            }
            
            return 0;
        }
    };

    /**
     * Subtracts progress values: a at 30 and b at 70 gives -40, so a sorts first.
     */
    public static final Comparator<CourseEnrollment> byProgressAscending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return a.getProgress()-b.getProgress();
        }
    };

    /**
     * Swapped subtraction: a at 30 and b at 70 gives 40, so b sorts first.
     */
    public static final Comparator<CourseEnrollment> byProgressDescending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return b.getProgress()-a.getProgress();
        }
    };

    /**
     * Shortest course first by total seconds: a at 1800 and b at 3600 gives -1800.
     */
    public static final Comparator<CourseEnrollment> byTimeAscending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return a.getTotalCourseTimeSec()-b.getTotalCourseTimeSec();
        }
    };

    /**
     * Longest first: a at 3600 and b at 1800 gives -1800, so a comes first.
     */
    public static final Comparator<CourseEnrollment> byTimeDescending
            = new Comparator<CourseEnrollment>() {
        @Override
        public int compare(CourseEnrollment a,
                           CourseEnrollment b) {
            return b.getTotalCourseTimeSec()-a.getTotalCourseTimeSec();
        }
    };
}
