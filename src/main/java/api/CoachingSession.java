/*
 * Turns one coaching-session JSON object from the server into a flat, serializable value object
 * that list code reads through getters. The static fromJson reads the top-level id, state, status
 * and timestamps, then looks inside the optional _embedded object for the event times, the first
 * coach and first coachee, the topic, the form outcome and the recurrence frequency. It also
 * compares the coach and coachee ids with the current user id from Application_Schoox. From that
 * it fills the other* fields with the one participant to show opposite the current user. An
 * exception anywhere in parsing makes fromJson return null rather than a half-filled session.
 */
package api;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoachingSession implements Serializable {

    /**
     * Ids default to 0 when their key is absent. coachId and coacheeId come from the first entry
     * of each embedded list, and otherUserId repeats whichever of them fromJson picks as the other
     * participant.
     */
    private long id, coachId, coacheeId, eventId, topicId, otherUserId;
    /**
     * The timestamps and names read through opt* calls default to the empty string for a missing
     * key. Fields read from an embedded object stay null when that object is absent, since their
     * setters are then never called.
     */
    private String creationTime, modificationTime, startTime, endTime, coachFirstName,
            coachLastName, coachMiddleName, coachPhotoUrl,
            coacheeFirstName, coacheeLastName, coacheeMiddleName, coacheePhotoUrl,
            otherFirstName, otherLastName, otherMiddleName, otherPhotoUrl, topicTitle;
    /**
     * otherRole holds either the role integer from the chosen participant's JSON entry or the
     * fixed value 2 when the current user is neither coach nor coachee. outcomes and itemCount
     * come from the embedded formOutcome and stay 0 without it.
     */
    private int state, status, outcomes, itemCount, otherRole;
    /**
     * Boxed so that null can mark a session with no formOutcome object, as distinct from a real
     * progress of 0.
     */
    private Integer progress;
    /**
     * Stays null unless _embedded holds a recurrent object; a missing or unknown measurement maps
     * to DAILY through Frequency.findBy.
     */
    private Frequency recurrence;

    /**
     * Missing scalar keys fall back to the opt* defaults, but the getJSONObject calls are strict.
     * A coach or coachee entry without a user object, or a first array element that is not an
     * object, throws and discards the whole session, so callers must expect null.
     */
    public static CoachingSession fromJson(JSONObject o) {
        CoachingSession session = new CoachingSession();

        try {
            session.setId(o.optLong("id", 0));
            session.setState(o.optInt("state", 0));
            session.setStatus(o.optInt("status", 0));
            session.setCreationTime(o.optString("creationTime", ""));
            session.setModificationTime(o.optString("modificationTime", ""));

            // Both stay 0 when the matching list is absent or empty, and the other-participant
            // choice below compares them against the current user id.
            long coachUid = 0, coacheeUid = 0;

            if (o.has("_embedded")) {
                JSONObject _embedded = o.optJSONObject("_embedded");
                if (_embedded != null) {
                    if (_embedded.has("event")) {
                        JSONObject event = _embedded.optJSONObject("event");
                        if (event != null) {
                            session.setEventId(event.optLong("id", 0));
                            session.setStartTime(event.optString("start", ""));
                            session.setEndTime(event.optString("end", ""));
                        }
                    }

                    // Declared outside the if so the other-participant choice can reuse the first
                    // coach entry. It stays null when there is no coach, which blocks both coach
                    // branches below.
                    JSONObject coach = null;
                    if (_embedded.has("coaches")) {
                        JSONArray coachArr = _embedded.optJSONArray("coaches");
                        // Only index 0 is read, so with several coaches the session shows the
                        // first one; the same holds for coachees below.
                        if (coachArr != null && coachArr.length() > 0) {
                            coach = coachArr.getJSONObject(0);
                            coachUid = coach.getJSONObject("user").optLong("id", 0);
                            session.setCoachId(coachUid);
                            session.setCoachFirstName(coach.getJSONObject("user").optString("firstName", ""));
                            session.setCoachLastName(coach.getJSONObject("user").optString("lastName", ""));
                            session.setCoachMiddleName(coach.getJSONObject("user").optString("middleName", ""));
                            session.setCoachPhotoUrl(coach.getJSONObject("user").optString("photoUrl", ""));
                        }
                    }

                    JSONObject coachee = null;
                    if (_embedded.has("coachees")) {
                        JSONArray coacheeArr = _embedded.optJSONArray("coachees");
                        if (coacheeArr != null && coacheeArr.length() > 0) {
                            coachee = coacheeArr.getJSONObject(0);
                            coacheeUid = coachee.getJSONObject("user").optLong("id", 0);
                            session.setCoacheeId(coacheeUid);
                            session.setCoacheeFirstName(coachee.getJSONObject("user").optString("firstName", ""));
                            session.setCoacheeLastName(coachee.getJSONObject("user").optString("lastName", ""));
                            session.setCoacheeMiddleName(coachee.getJSONObject("user").optString("middleName", ""));
                            session.setCoacheePhotoUrl(coachee.getJSONObject("user").optString("photoUrl", ""));
                        }
                    }

                    // Pick the participant shown as the other side of the session for the current user
                    if (coachUid != Application_Schoox.getInstance().getUserId() && coacheeUid != Application_Schoox.getInstance().getUserId() && coach != null) {
                        // Current user is neither coach nor coachee, e.g. user 5 viewing coach 7
                        // and coachee 9: the coach is shown and the role is forced to 2 instead of
                        // read from JSON.
                        session.setOtherUserId(coachUid);
                        session.setOtherRole(2);
                        session.setOtherFirstName(coach.getJSONObject("user").optString("firstName", ""));
                        session.setOtherLastName(coach.getJSONObject("user").optString("lastName", ""));
                        session.setOtherMiddleName(coach.getJSONObject("user").optString("middleName", ""));
                        session.setOtherPhotoUrl(coach.getJSONObject("user").optString("photoUrl", ""));
                    } else if (coachUid != Application_Schoox.getInstance().getUserId() && coach != null) {
                        // Current user is the coachee but not the coach, e.g. user 9 with coach 7
                        // and coachee 9: the coach is shown with the role from the coach entry.
                        session.setOtherUserId(coachUid);
                        session.setOtherRole(coach.optInt("role", 0));
                        session.setOtherFirstName(coach.getJSONObject("user").optString("firstName", ""));
                        session.setOtherLastName(coach.getJSONObject("user").optString("lastName", ""));
                        session.setOtherMiddleName(coach.getJSONObject("user").optString("middleName", ""));
                        session.setOtherPhotoUrl(coach.getJSONObject("user").optString("photoUrl", ""));
                    } else if (coacheeUid != Application_Schoox.getInstance().getUserId() && coachee != null) {
                        // Current user is the coach, e.g. user 7 with coach 7 and coachee 9: the
                        // coachee is shown. If the user is both coach and coachee, or the entry a
                        // branch needs is null, no branch runs and the other* fields stay unset.
                        session.setOtherUserId(coacheeUid);
                        session.setOtherRole(coachee.optInt("role", 0));
                        session.setOtherFirstName(coachee.getJSONObject("user").optString("firstName", ""));
                        session.setOtherLastName(coachee.getJSONObject("user").optString("lastName", ""));
                        session.setOtherMiddleName(coachee.getJSONObject("user").optString("middleName", ""));
                        session.setOtherPhotoUrl(coachee.getJSONObject("user").optString("photoUrl", ""));
                    }

                    if (_embedded.has("topic")) {
                        JSONObject topic = _embedded.optJSONObject("topic");
                        if (topic != null) {
                            session.setTopicId(topic.optLong("id", 0));
                            session.setTopicTitle(topic.optString("title", ""));
                        }
                    }

                    // A formOutcome object fills outcomes, itemCount and progress, with progress 0
                    // if its key is missing. A missing or non-object formOutcome sets progress to
                    // null, while outcomes and itemCount keep their default 0.
                    if (_embedded.has("formOutcome")) {
                        JSONObject formOutcome = _embedded.optJSONObject("formOutcome");
                        if (formOutcome != null) {
                            session.setOutcomes(formOutcome.optInt("outcomes", 0));
                            session.setItemCount(formOutcome.optInt("items", 0));
                            session.setProgress(formOutcome.optInt("progress", 0));
                        } else {
                            session.setProgress(null);
                        }
                    } else {
                        session.setProgress(null);
                    }

                    if (_embedded.has("recurrent")) {
                        JSONObject recurrence = _embedded.optJSONObject("recurrent");
                        if (recurrence != null) {
                            // Only the frequency is kept, not the full recurrence. measurement
                            // defaults to 2, the DAILY code, and findBy also returns DAILY for
                            // codes it does not know.
                            session.setRecurrence(Frequency.findBy(recurrence.optInt("measurement", 2)));
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Logging and then nulling means a page parser that loops over sessions receives null
            // elements rather than an exception.
            AppUtils.logException(e);
            session = null;
        }

        return session;
    }

    public void setCoachFirstName(String coachFirstName) {
        this.coachFirstName = coachFirstName;
    }

    public void setCoachId(long coachId) {
        this.coachId = coachId;
    }

    public void setCoachLastName(String coachLastName) {
        this.coachLastName = coachLastName;
    }

    public void setCoachMiddleName(String coachMiddleName) {
        this.coachMiddleName = coachMiddleName;
    }

    public void setCoachPhotoUrl(String coachPhotoUrl) {
        this.coachPhotoUrl = coachPhotoUrl;
    }

    public void setCoacheeFirstName(String coacheeFirstName) {
        this.coacheeFirstName = coacheeFirstName;
    }

    public void setCoacheeId(long coacheeId) {
        this.coacheeId = coacheeId;
    }

    public void setCoacheeLastName(String coacheeLastName) {
        this.coacheeLastName = coacheeLastName;
    }

    public void setCoacheeMiddleName(String coacheeMiddleName) {
        this.coacheeMiddleName = coacheeMiddleName;
    }

    public void setCoacheePhotoUrl(String coacheePhotoUrl) {
        this.coacheePhotoUrl = coacheePhotoUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOutcomes(int outcomes) {
        this.outcomes = outcomes;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setOtherFirstName(String otherFirstName) {
        this.otherFirstName = otherFirstName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOtherLastName(String otherLastName) {
        this.otherLastName = otherLastName;
    }

    public void setOtherMiddleName(String otherMiddleName) {
        this.otherMiddleName = otherMiddleName;
    }

    public void setModificationTime(String modificationTime) {
        this.modificationTime = modificationTime;
    }

    public void setOtherPhotoUrl(String otherPhotoUrl) {
        this.otherPhotoUrl = otherPhotoUrl;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public void setRecurrence(Frequency recurrence) {
        this.recurrence = recurrence;
    }

    public void setOtherRole(int otherRole) {
        this.otherRole = otherRole;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public void setTopicId(long topicId) { this.topicId = topicId; }

    public void setItemCount(int itemCount) { this.itemCount = itemCount; }

    public void setOtherUserId(long otherUserId) { this.otherUserId = otherUserId; }

    public String getCoachFirstName() {
        return coachFirstName;
    }

    public long getCoachId() {
        return coachId;
    }

    public String getCoachLastName() {
        return coachLastName;
    }

    public String getCoachMiddleName() {
        return coachMiddleName;
    }

    public String getCoachPhotoUrl() {
        return coachPhotoUrl;
    }

    public long getCoacheeId() {
        return coacheeId;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public int getOutcomes() {
        return outcomes;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOtherFirstName() {
        return otherFirstName;
    }

    public long getId() {
        return id;
    }

    public String getOtherLastName() {
        return otherLastName;
    }

    public String getOtherMiddleName() {
        return otherMiddleName;
    }

    public String getOtherPhotoUrl() {
        return otherPhotoUrl;
    }

    /**
     * May return null when there was no formOutcome, so callers unboxing it to int must check
     * first.
     */
    public Integer getProgress() {
        return progress;
    }

    public Frequency getRecurrence() {
        return recurrence;
    }

    public int getOtherRole() {
        return otherRole;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public int getItemCount() { return itemCount; }

    public long getOtherUserId() { return otherUserId; }

}
