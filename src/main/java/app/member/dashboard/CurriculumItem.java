/*
 * Holds one curriculum entry for a member dashboard and builds it from JSON. parseList unwraps a
 * response's data.curriculum array and passes each element to fromJson. fromJson copies the keys
 * it knows into the fields through the setters, then derives a TrainingPlanStatus from the
 * completion flag, id and progress. An entry that fails to parse is dropped and the rest of the
 * list is kept. The static comparators sort lists of these items by name, enrollment, completion
 * or due date, numeric progress, or time progress, each in both directions.
 */
package app.member.dashboard;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dates are kept both as display text and as a timestamp. fromJson fills the two separately, so a
 * text date can be present with a timestamp of 0, or the reverse.
 */
public class CurriculumItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String dateCompleted;
    private String photo;
    private String dateDue;
    private boolean due;
    private String dateEnrollment;
    private String progress;
    private String timeProgress;
    private String itemId;
    private String assigneeFirstName;
    private String assigneeLastName;
    private String assigneeEmail;
    private boolean completeByAdmin;
    private String originalProgress;
    private boolean canSeeSettings;
    private String lastProgress;
    private long dateEnrollmentTimestamp;
    private long dateDueTimestamp;
    private long dateCompletedTimestamp;
    private boolean hasAssigned;
    private String expirationDate;
    private long expirationTimestamp;
    private boolean archived;
    private int completionsCount;
    private String url;
    /**
     * fromJson derives this from completeByAdmin, itemId and progress. Changing those later
     * through their setters does not rebuild it.
     */
    private curriculum.TrainingPlanStatus progressInfo;



    /**
     * Returns null for null input or JSON that fails to parse. Otherwise every absent key leaves
     * its field at the Java default (null, false or 0).
     */
    public static CurriculumItem fromJson(String json) {

        CurriculumItem item = new CurriculumItem();

        if (json == null)
            return null;

        try {

            JSONObject o = new JSONObject(json);


            // Keys are read only when present. A missing key leaves the field null rather than the
            // empty text that optString returns by default.
            if (o.has("id") && o.optString("id") != null)
                item.setItemId(o.optString("id"));

            if (o.has("name") && o.optString("name") != null)
                item.setName(o.optString("name"));

            if (o.has("photo") && o.optString("photo") != null)
                item.setPhoto(o.optString("photo"));

            if (o.has("progress") && o.optString("progress") != null)
                item.setProgress(o.optString("progress"));

            if (o.has("time_progress") && o.optString("time_progress") != null)
                item.setTimeProgress(o.optString("time_progress"));

            if (o.has("date_enrollment") && o.optString("date_enrollment") != null)
                item.setDateEnrollment(o.optString("date_enrollment"));
            // The enrollment timestamp is read even without date_enrollment text. It falls back to
            // 0 when the key is absent or not numeric.
            item.setDateEnrollmentTimestamp(o.optLong("date_enrollment_timestamp", 0));

            // A due date whose string form is the text null is skipped. Its timestamp is read only
            // together with it, so dateDueTimestamp stays 0 without usable due date text.
            if (o.has("date_due") && o.optString("date_due") != null && !o.optString("date_due").equals("null")) {
                item.setDateDue(o.optString("date_due"));
                item.setDateDueTimestamp(o.optLong("date_due_timestamp", 0));
            }

            // Boolean keys leave the field false when absent. When present, optBoolean gives false
            // for a value it cannot read as a boolean.
            if (o.has("isDue"))
                item.setDue(o.optBoolean("isDue"));

            if (o.has("complete_by_admin"))
                item.setCompleteByAdmin(o.optBoolean("complete_by_admin"));

            if (o.has("original_progress"))
                item.setOriginalProgress(o.optString("original_progress"));

            if (o.has("canSeeSettings"))
                item.setCanSeeSettings(o.optBoolean("canSeeSettings"));

            if (o.has("last_progress") && o.optString("last_progress") != null)
                item.setLastProgress(o.optString("last_progress"));


            // Unlike the due timestamp, the completion timestamp is set whether or not the date
            // text was accepted.
            if (o.has("date_completed") && o.optString("date_completed") != null && !o.optString("date_completed").equals("null"))
                item.setDateCompleted(o.optString("date_completed"));
            item.setDateCompletedTimestamp(o.optLong("date_completed_timestamp", 0));

            if (o.has("hasAssigned"))
                item.setHasAssigned(o.optBoolean("hasAssigned"));

            if (o.has("assigneeFirstName") && o.optString("assigneeFirstName") != null)
                item.setAssigneeFirstName(o.optString("assigneeFirstName"));

            if (o.has("assigneeLastName") && o.optString("assigneeLastName") != null)
                item.setAssigneeLastName(o.optString("assigneeLastName"));

            if (o.has("assigneeEmail") && o.optString("assigneeEmail") != null)
                item.setAssigneeEmail(o.optString("assigneeEmail"));

            if (o.has("expiration_date") && o.optString("expiration_date") != null && !o.optString("expiration_date").equals("null"))
                item.setExpirationDate(o.optString("expiration_date"));
            // optLong without a fallback gives 0 when the expiration timestamp is missing or not
            // numeric.
            item.setExpirationTimestamp(o.optLong("expiration_date_timestamp"));

            if (o.has("archived"))
                item.setArchived(o.optBoolean("archived"));

            item.setCompletionsCount(o.optInt("completions_count", 0));

            // The URL is stored only when AppUtils.nullIfEmpty gives a non-null result for it.
            if (o.has("url") && AppUtils.nullIfEmpty(o.optString("url")) != null)
                item.setUrl(o.optString("url"));


            // Built after the setters above so it sees the final completeByAdmin, itemId and
            // progress. Moved above them, it would receive null or false instead.
            item.setProgressInfo(new curriculum.TrainingPlanStatus(item.isCompleteByAdmin(), item.getItemId(), item.getProgress()));


            return item;

        } catch (JSONException e) {

            // The error is printed and null is returned. parseList relies on that null to skip the
            // entry.
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Expects an object shaped like {data:{curriculum:[...]}} and returns a raw list of
     * CurriculumItem. A missing data object or curriculum array yields an empty list.
     */
    public static List parseList(String json) {

        CurriculumItem item;
        List cr = new ArrayList();

        try {

            JSONObject cro = new JSONObject(json);

            if (cro.has("data") && cro.optJSONObject("data") != null) {
                JSONArray curriculum = cro.optJSONObject("data").optJSONArray("curriculum");
                if (curriculum != null) {
                    for (int i = 0; i < curriculum.length(); i++) {
                        // Each element is turned back into JSON text because fromJson takes a
                        // string. Null results are left out, so the list can be shorter than the
                        // array.
                        item = CurriculumItem.fromJson(curriculum.get(i).toString());
                        if (item != null)
                            cr.add(item);
                    }
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // Any JSONException drops the items collected so far, so the result is an empty list
            // and never null.
            cr = new ArrayList();
        }

        return cr;
    }


    public void setDateEnrollmentTimestamp(long dateEnrollmentTimestamp) {
        this.dateEnrollmentTimestamp = dateEnrollmentTimestamp;
    }


    public void setDue(boolean due) {
        this.due = due;
    }


    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }


    public void setExpirationTimestamp(long expirationTimestamp) {
        this.expirationTimestamp = expirationTimestamp;
    }


    public void setHasAssigned(boolean hasAssigned) {
        this.hasAssigned = hasAssigned;
    }


    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    public void setLastProgress(String lastProgress) {
        this.lastProgress = lastProgress;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setOriginalProgress(String originalProgress) {
        this.originalProgress = originalProgress;
    }


    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public void setProgress(String progress) {
        this.progress = progress;
    }


    public void setProgressInfo(curriculum.TrainingPlanStatus progressInfo) {
        this.progressInfo = progressInfo;
    }


    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getDateCompleted() {
        return dateCompleted;
    }


    public String getDateDue() {
        return dateDue;
    }


    public String getDateEnrollment() {
        return dateEnrollment;
    }


    public String getItemId() {
        return itemId;
    }


    public String getName() {
        return name;
    }


    public String getPhoto() {
        return photo;
    }


    public String getProgress() {
        return progress;
    }


    public String getTimeProgress() {
        return timeProgress;
    }


    public boolean isCompleteByAdmin() {
        return completeByAdmin;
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


    public void setCanSeeSettings(boolean canSeeSettings) {
        this.canSeeSettings = canSeeSettings;
    }


    public void setCompleteByAdmin(boolean completeByAdmin) {
        this.completeByAdmin = completeByAdmin;
    }


    public void setCompletionsCount(int completionsCount) {
        this.completionsCount = completionsCount;
    }


    public void setDateCompleted(String dateCompleted) {
        this.dateCompleted = dateCompleted;
    }


    public void setDateCompletedTimestamp(long dateCompletedTimestamp) {
        this.dateCompletedTimestamp = dateCompletedTimestamp;
    }


    public void setDateDue(String dateDue) {
        this.dateDue = dateDue;
    }


    public void setDateDueTimestamp(long dateDueTimestamp) {
        this.dateDueTimestamp = dateDueTimestamp;
    }


    public void setDateEnrollment(String dateEnrollment) {
        this.dateEnrollment = dateEnrollment;
    }

    // ------------------------------------------------------------
    //
    //                   COMPARATORS
    //
    // -------------------------------------------------------------

    public static final Comparator NAME_ASCENDING = new Comparator() {
        // Orders names case-insensitively. A null name on either side throws NullPointerException.
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            return c1.getName().compareToIgnoreCase(c2.getName());
        }

        // The raw Comparator passes in Objects, and the cast throws ClassCastException for
        // anything that is not a CurriculumItem. Every comparator below delegates the same way.
        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator NAME_DESCENDING = new Comparator() {
        // The arguments are swapped to reverse the name order.
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            return c2.getName().compareToIgnoreCase(c1.getName());
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator ENROLLMENT_DATE_ASCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            int result = 0;
            // Dates are parsed as a full English month name, day and four-digit year. A new
            // SimpleDateFormat per call keeps its mutable parse state out of other comparisons.
            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                // If either date fails to parse, the error is logged and result stays 0, so the
                // pair counts as equal.
                result = mformat.parse(c1.getDateEnrollment()).compareTo(mformat.parse(c2.getDateEnrollment()));

            } catch (ParseException e) {
                AppUtils.logError(e);
            }

            return result;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator ENROLLMENT_DATE_DESCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

            try {
                Date d1 = mformat.parse(c1.getDateEnrollment());
                Date d2 = mformat.parse(c2.getDateEnrollment());

                // Comparing d2 to d1 puts the newest enrollment first. A parse failure falls
                // through to return 0.
                return d2.compareTo(d1);

            } catch (ParseException e) {
                AppUtils.logError(e);
            }

            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator COMPLETED_DATE_ASCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

            // Dates are compared only when at least one side has a completion date. Two items
            // without one count as equal.
            if ((c1.getDateCompleted() != null && !c1.getDateCompleted().isEmpty()) || (c2.getDateCompleted() != null && !c2.getDateCompleted().isEmpty()))
            {
                // An item with a null or empty completion date sorts before a dated one. For
                // example, empty against a set date returns -1.
                if (c1.getDateCompleted() == null || c1.getDateCompleted().isEmpty())
                    return -1;
                else if (c2.getDateCompleted() == null || c2.getDateCompleted().isEmpty())
                    return 1;
                try {
                    // A parse failure is logged and ends in the final return 0.
                    return mformat.parse(c1.getDateCompleted()).compareTo(mformat.parse(c2.getDateCompleted()));
                } catch (ParseException e) {
                    AppUtils.logError(e);
                }
            }

            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator COMPLETED_DATE_DESCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);

            if ((c1.getDateCompleted() != null && !c1.getDateCompleted().isEmpty()) || (c2.getDateCompleted() != null && !c2.getDateCompleted().isEmpty())) {
                // Here the undated side sorts after the dated one, so items without a completion
                // date end the list.
                if (c1.getDateCompleted() == null || c1.getDateCompleted().isEmpty())
                    return 1;
                else if (c2.getDateCompleted() == null || c2.getDateCompleted().isEmpty())
                    return -1;
                try {
                    Date d1 = mformat.parse(c1.getDateCompleted());
                    Date d2 = mformat.parse(c2.getDateCompleted());
                    // Comparing d2 to d1 puts the most recent completion first.
                    return d2.compareTo(d1);
                } catch (ParseException e) {
                    AppUtils.logError(e);

                }
            }
            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator DUE_DATE_ASCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                // Both dates default to the current instant, so an item without a due date is
                // placed as if due at the moment of comparison.
                Date d1 = new Date();
                Date d2 = new Date();
                if (c1.getDateDue() != null)
                    d1 = mformat.parse(c1.getDateDue());
                if (c2.getDateDue() != null)
                    d2 = mformat.parse(c2.getDateDue());

                // A parse failure ends in return 0 without logging, unlike the enrollment and
                // completion comparators.
                return d1.compareTo(d2);
            } catch (ParseException e) {

            }
            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator DUE_DATE_DESCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {

            DateFormat mformat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            try {
                Date d1 = new Date();
                Date d2 = new Date();
                if (c1.getDateDue() != null)
                    d1 = mformat.parse(c1.getDateDue());

                if (c2.getDateDue() != null)
                    d2 = mformat.parse(c2.getDateDue());

                // Comparing d2 to d1 puts the latest due date first. Missing due dates again count
                // as now.
                return d2.compareTo(d1);
            } catch (ParseException e) {

            }
            return 0;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator PROGRESS_ASCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {

            // Progress must be integer text, or Integer.parseInt throws out of the sort. For
            // progress 30 and 75 this returns -45, which puts 30 first.
            return Integer.parseInt(c1.getProgress()) - Integer.parseInt(c2.getProgress());
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator PROGRESS_DESCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {

            // The operands are reversed. For 30 and 75 this returns 45, which puts 75 first.
            return Integer.parseInt(c2.getProgress()) - Integer.parseInt(c1.getProgress());
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator TIME_PROGRESS_ASCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            // Orders items by the second counts that DateTimeUtils.parseDurationSeconds gives for
            // the time progress text, smallest first.
            return DateTimeUtils.parseDurationSeconds(c1.getTimeProgress()) - DateTimeUtils.parseDurationSeconds(c2.getTimeProgress());
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };
    public static final Comparator TIME_PROGRESS_DESCENDING = new Comparator() {
        public int compareItems(CurriculumItem c1, CurriculumItem c2) {
            int firstSeconds = DateTimeUtils.parseDurationSeconds(c1.getTimeProgress());
            int secondSeconds = DateTimeUtils.parseDurationSeconds(c2.getTimeProgress());
            // Subtracting in this order puts the larger duration first.
            return secondSeconds - firstSeconds;
        }

        public int compare(Object o1, Object o2) {
            return compareItems((CurriculumItem) o1, (CurriculumItem) o2);
        }
    };


}
