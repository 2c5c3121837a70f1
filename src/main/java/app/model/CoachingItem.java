/*
 * Holds a coaching item's values, including a Recurrence schedule and a participant list. All of
 * them are set once through the single constructor and read through getters; the class has no
 * setters and does no parsing. Times, seat counts and scores are stored as given, with no checks
 * on their ranges or order.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import api.Recurrence;

public class CoachingItem implements Serializable {
    private boolean enabled;
    private String format;
    private String language;
    private String coachName;
    private String coachEmail;
    private String coachAvatar;
    private String subtitle;
    private String code;
    /**
     * A raw list whose element type the class does not fix; it holds whatever list the constructor
     * receives.
     */
    private ArrayList participants;
    private long id;
    /**
     * startTime and endTime are longs with no unit fixed by this class, and nothing checks that
     * endTime comes after startTime.
     */
    private long startTime;
    private long endTime;
    /**
     * maxSeats and enrolled are independent counts, and nothing here keeps enrolled at or below
     * maxSeats.
     */
    private int maxSeats;
    private int enrolled;
    /**
     * minScore and maxScore are stored as given, and the class does not check that minScore is at
     * most maxScore.
     */
    private double minScore;
    private double maxScore;
    private String title;
    private String description;
    private String location;
    private String status;
    private String type;
    private String notes;
    private String category;
    private Recurrence schedule;
    /**
     * recurring is a flag of its own and is not derived from whether schedule is null, so the two
     * can disagree.
     */
    private boolean recurring;

    /**
     * Each field is first given a default and then assigned the matching argument, so after
     * construction every field holds its argument. A null string argument therefore stays null
     * rather than becoming an empty string.
     */
    public CoachingItem(long id, long startTime, long endTime, int maxSeats, int enrolled, double minScore, double maxScore, String title, String text, String location, String status, String type, String notes, String category, String format, String language, String code, String subtitle, String coachName, String coachEmail, String coachAvatar, boolean enabled, boolean recurring, Recurrence schedule, ArrayList participants) {
        this.id = 0L;
        this.startTime = -1L;
        this.endTime = -1L;
        this.maxSeats = -1;
        this.enrolled = 0;
        this.minScore = 0.0;
        this.maxScore = 0.0;
        this.title = "";
        this.description = "";
        this.location = "";
        this.status = "";
        this.type = "";
        this.notes = "";
        this.category = "";
        this.format = "";
        this.language = "";
        this.code = "";
        this.subtitle = "";
        this.coachName = "";
        this.coachEmail = "";
        this.coachAvatar = "";
        this.enabled = false;
        this.recurring = false;
        this.participants = new ArrayList();
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxSeats = maxSeats;
        this.enrolled = enrolled;
        this.minScore = minScore;
        this.maxScore = maxScore;
        this.title = title;
        // The text argument is what getDescription later returns.
        this.description = text;
        this.location = location;
        this.status = status;
        this.type = type;
        this.notes = notes;
        this.category = category;
        this.format = format;
        this.language = language;
        this.code = code;
        this.subtitle = subtitle;
        this.coachName = coachName;
        this.coachEmail = coachEmail;
        this.coachAvatar = coachAvatar;
        this.enabled = enabled;
        this.recurring = recurring;
        this.schedule = schedule;
        // The list is stored by reference, so getParticipants returns the caller's own list and
        // changes made through either reference are shared.
        this.participants = participants;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getFormat() {
        return this.format;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getCoachName() {
        return this.coachName;
    }

    public String getCoachEmail() {
        return this.coachEmail;
    }

    public String getCoachAvatar() {
        return this.coachAvatar;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getCode() {
        return this.code;
    }

    public ArrayList getParticipants() {
        return this.participants;
    }

    public String getType() {
        return this.type;
    }

    public String getCategory() {
        return this.category;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getStatus() {
        return this.status;
    }

    public double getMaxScore() {
        return this.maxScore;
    }

    public double getMinScore() {
        return this.minScore;
    }

    public int getMaxSeats() {
        return this.maxSeats;
    }

    public Recurrence getSchedule() {
        return this.schedule;
    }

    public String getNotes() {
        return this.notes;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getLocation() {
        return this.location;
    }

    public long getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRecurring() {
        return this.recurring;
    }
}
