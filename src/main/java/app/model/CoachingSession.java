/*
 * Holds one coaching session read from a JSON response. fromJson fills it from the top-level
 * fields, the _embedded objects (form, topic, event, people, outcome, location, rates, custom
 * fields, recurrence), the _actions URLs and the _links names. The action URLs drive canDelete and
 * canEdit. Together with the participants, progress and the current user's academy roles, they
 * decide which tabs SessionTab.buildTabs returns. isCompleted and isOngoing then answer
 * edit-screen questions from state and start time. Parsing reads the current user's id and academy
 * from Application_Schoox, so the same JSON can give different rates and tabs for different
 * signed-in users.
 */
package app.model;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

import api.Recurrence;

import app.coaching.ReviewType;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.Academy;

/**
 * A parsed session. Fields not found in the JSON keep Java defaults (0, false, null), except
 * topicId and availableLinks, which start as -1 and an empty list.
 */
public class CoachingSession extends ListItem {
    private long formId;
    private double latitude, longitude;
    /**
     * Stays null unless _embedded.customFields is a JSON array.
     */
    private ArrayList customFields;
    /**
     * Action URLs from _actions; each stays null when its action object is absent. canDelete tests
     * the four delete URLs and canEdit tests update plus the three edit URLs.
     */
    private String updateUrl, upsertRateUrl, reattendUrl, editSpecificUrl, editThisAndAllFutureUrl, editAllUrl,
            deleteUrl, deleteSpecificUrl, deleteThisAndAllFutureUrl, deleteAllUrl, downloadIcsUrl, downloadFormOutcomePdfUrl, addNoteUrl, cancelAttendanceUrl, completeUrl;
    /**
     * Text fields from _embedded and _links; startText and endText keep the raw event strings,
     * while startTime holds the parsed value.
     */
    private String startText, endText, address, city, country, formTitle, topicTitle, description, formHref, notesHref, lastSessionHref;
    /**
     * Tab list produced by SessionTab.buildTabs; fromJson replaces it as a whole rather than
     * adding to it.
     */
    private ArrayList availableLinks;
    /**
     * myRate is the current user's own rate; otherRate is set only when the current user is the
     * coach and rateCategory is not COACH_ONLY.
     */
    private SessionFeedback myRate, otherRate;
    private Recurrence recurrence;
    /**
     * Milliseconds, since isOngoing compares it with the current seconds times 1000; it stays 0
     * when the JSON has no event.
     */
    private long startTime;
    /**
     * These ints default to 0 when the JSON lacks them; progress is also passed to
     * SessionTab.buildTabs.
     */
    private int status, items, outcomes, progress, state, eventType, rateType;
    private boolean formVisibleToCoachee, allowCompletedFormEditFromCoach;
    /**
     * Null when the JSON has no rateType key; the rates loop treats null like any category other
     * than COACH_ONLY.
     */
    private ReviewType rateCategory;
    /**
     * Ids of the first coach and the first coachee only; both are compared with the current user
     * id in canBookSession, and coachId is also compared in the rates loop.
     */
    private long coacheeId, coachId;
    private String coachFirstName, coachMiddleName, coachLastName, coacheeFirstName, coacheeMiddleName, coacheeLastName, coachPhotoUrl, coachSignOffAt, coacheePhotoUrl, coacheeSignOffAt;
    /**
     * Both stay null unless the form has a nonzero signOffType, and the requirement also needs its
     * own nonzero code.
     */
    private SignOffType signOffType;
    private SignOffRequirementType signOffRequirementType;
    /**
     * -1 marks no topic, matching the default fromJson uses when the topic object has no id.
     */
    private long topicId = -1;

    /**
     * Starts with an empty tab list, so getAvailableLinks is not null when _links is never parsed.
     */
    public CoachingSession() {
        this.availableLinks = new ArrayList();
    }

    /**
     * Returns null for null input, and also for any exception thrown while parsing, which is
     * logged. Otherwise each field comes from an opt call with the default shown, so absent keys
     * fall back instead of throwing.
     */
    public static CoachingSession fromJson(JSONObject json) {
        if (json == null) return null;

        CoachingSession item = new CoachingSession();

        item.setSelected(false);

        try {
            // formId, state and status default to 0 and description to "" when absent.
            item.setFormId(json.optLong("formId", 0));
            item.setDescription(json.optString("description", ""));

            item.setState(json.optInt("state", 0));
            item.setStatus(json.optInt("status", 0));
            // rateCategory and rateType are set only when the key exists; otherwise rateCategory
            // stays null and rateType 0.
            if (json.has("rateType")) {
                item.setRateCategory(ReviewType.findBy(json.optInt("rateType", 1)));
                item.setRateType(json.optInt("rateType", 0));
            }

            // When _embedded is absent, all of this is skipped, leaving the participant ids and
            // progress at 0 for the tab builder.
            JSONObject embedded = json.optJSONObject("_embedded");
            if (embedded != null) {
                JSONObject formObj = embedded.optJSONObject("form");
                if (formObj != null) {
                    // A signOffType that is absent or 0 leaves both sign-off fields null, and the
                    // requirement is read only after a nonzero type. For example, type 2 with
                    // requirement 3 gives SIGNATURE and BOTH, while an unknown nonzero code such
                    // as 9 falls back to SIGN_OFF or COACH_ONLY.
                    if (formObj.has("signOffType")) {
                        int type = formObj.optInt("signOffType", 0);
                        if (type != 0) {
                            item.setSignOffType(SignOffType.findBy(type));
                            int requirementType = formObj.optInt("signOffRequirementType", 0);
                            if (requirementType != 0) {
                                item.setSignOffRequirementType(SignOffRequirementType.findBy(requirementType));
                            }
                        }
                    }
                    if (formObj.has("title")) {
                        item.setFormTitle(formObj.optString("title", ""));
                    }
                    if (formObj.has("formVisibleToCoachee")) {
                        item.setFormVisibleToCoachee(formObj.optBoolean("formVisibleToCoachee"));
                    }
                    if (formObj.has("allowCompletedFormEditFromCoach")) {
                        item.setAllowCompletedFormEditFromCoach(formObj.optBoolean("allowCompletedFormEditFromCoach"));
                    }
                }
                JSONObject tObj = embedded.optJSONObject("topic");

                if (tObj != null) {
                    item.setTopicTitle(tObj.optString("title", ""));
                    // A topic with no id gets -1, the same value as a session with no topic.
                    item.setTopicId(tObj.optLong("id", -1));
                }

                JSONObject eventObj = embedded.optJSONObject("event");
                if (eventObj != null) {
                    // Only the start is converted to a number, for isOngoing and getStartTime; the
                    // end is kept only as text.
                    item.setStartTime(DateTimeUtils.parseMillisInUserCalendar(eventObj.optString("start")));
                    item.setStartText(eventObj.optString("start"));
                    item.setEndText(eventObj.optString("end"));
                    item.setEventType(eventObj.optInt("eventType", 0));
                }

                // Only the first coach's user object is read, and coachId stays 0 if it has none.
                // An empty array makes getJSONObject(0) throw, so fromJson returns null for the
                // whole session.
                JSONArray coaches = embedded.optJSONArray("coaches");
                if (coaches != null) {
                    JSONObject cObj = coaches.getJSONObject(0).optJSONObject("user");
                    if (cObj != null) {
                        item.setCoachId(cObj.optLong("id", 0));
                        item.setCoachPhotoUrl(cObj.optString("photoUrl"));
                        item.setCoachFirstName(cObj.optString("firstName", ""));
                        item.setCoachMiddleName(cObj.optString("middleName", ""));
                        item.setCoachLastName(cObj.optString("lastName", ""));
                    }
                }

                // Same rule for coachees: first entry only, and an empty array aborts parsing.
                JSONArray coachees = embedded.optJSONArray("coachees");
                if (coachees != null) {
                    JSONObject cObj = coachees.getJSONObject(0).optJSONObject("user");
                    if (cObj != null) {
                        item.setCoacheeId(cObj.optLong("id", 0));
                        item.setCoacheePhotoUrl(cObj.optString("photoUrl"));
                        item.setCoacheeFirstName(cObj.optString("firstName", ""));
                        item.setCoacheeMiddleName(cObj.optString("middleName", ""));
                        item.setCoacheeLastName(cObj.optString("lastName", ""));
                    }
                }

                // progress read here feeds SessionTab.buildTabs in the _links step, so this block
                // must stay before it.
                JSONObject formOutcomeObj = embedded.optJSONObject("formOutcome");
                if (formOutcomeObj != null) {
                    item.setOutcomes(formOutcomeObj.optInt("outcomes", 0));
                    item.setItems(formOutcomeObj.optInt("items", 0));
                    item.setProgress(formOutcomeObj.optInt("progress", 0));
                    item.setCoachSignOffAt(formOutcomeObj.optString("coachSignOffAt", ""));
                    item.setCoacheeSignOffAt(formOutcomeObj.optString("coacheeSignOffAt", ""));
                }
                JSONObject locationObj = embedded.optJSONObject("location");
                if (locationObj != null) {
                    item.setAddress(locationObj.optString("address", ""));
                    item.setLongitude(locationObj.optDouble("longitude", 0));
                    item.setLatitude(locationObj.optDouble("latitude", 0));
                    // A missing or empty city or country is stored as "" rather than null.
                    item.setCity(AppUtils.nullIfEmpty(locationObj.optString("city")) != null ? locationObj.optString("city", "") : "");
                    item.setCountry(AppUtils.nullIfEmpty(locationObj.optString("country")) != null ? locationObj.optString("country", "") : "");
                }

                // Runs after the coaches block and the rateType step because it reads coachId and
                // rateCategory. If several rates match one slot, the last one wins. Example:
                // signed-in user 5 is the coach and rates come from actors 5 and 9, so myRate is
                // actor 5's and otherRate is actor 9's. If user 5 were the coachee instead, actor
                // 9's rate would be skipped.
                JSONArray rates = embedded.optJSONArray("rates");
                if (rates != null) {
                    // the current user's own rate; for the coach, any other rate is the other party's
                    for (int i = 0; i < rates.length(); ++i) {
                        SessionFeedback o = SessionFeedback.fromJson(rates.getJSONObject(i));
                        if (o.getActorId() == Application_Schoox.getInstance().getUserId())
                            item.setMyRate(o);
                        else if (item.getRateCategory() != ReviewType.COACH_ONLY && item.getCoachId() == Application_Schoox.getInstance().getUserId())
                            item.setOtherRate(o);
                    }
                }

                // The array is only checked here with optJSONArray; CustomFieldEntry.parseList
                // receives its JSON text through optString.
                if (embedded.optJSONArray("customFields") != null) {
                    item.setCustomFields(CustomFieldEntry.parseList(embedded.optString("customFields")));
                }

                JSONObject recurrent = embedded.optJSONObject("recurrent");
                if (recurrent != null) {
                    item.setRecurrence(Recurrence.fromJson(recurrent));
                }
            }

            // Each action object that is present stores its url; absent ones leave their field
            // null, which canDelete and canEdit read as unavailable.
            if (json.has("_actions")) {
                JSONObject actions = json.optJSONObject("_actions");
                if (actions != null) {
                    JSONObject actionObj = actions.optJSONObject("complete");
                    if (actionObj != null)
                        item.setCompleteUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("downloadICS");
                    if (actionObj != null)
                        item.setDownloadIcsUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("downloadFormOutcomePdf");
                    if (actionObj != null)
                        item.setDownloadFormOutcomePdfUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("addNote");
                    if (actionObj != null)
                        item.setAddNoteUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("cancelAttendance");
                    if (actionObj != null)
                        item.setCancelAttendanceUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("reattend");
                    if (actionObj != null)
                        item.setReattendUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("upsertRate");
                    if (actionObj != null)
                        item.setUpsertRateUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("delete");
                    if (actionObj != null)
                        item.setDeleteUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("deleteSpecific");
                    if (actionObj != null)
                        item.setDeleteSpecificUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("deleteThisAndAllFuture");
                    if (actionObj != null)
                        item.setDeleteThisAndAllFutureUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("deleteAll");
                    if (actionObj != null)
                        item.setDeleteAllUrl(actionObj.optString("url"));

                    actionObj = actions.optJSONObject("update");
                    if (actionObj != null)
                        item.setUpdateUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("editSpecific");
                    if (actionObj != null)
                        item.setEditSpecificUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("editThisAndAllFuture");
                    if (actionObj != null)
                        item.setEditThisAndAllFutureUrl(actionObj.optString("url"));
                    actionObj = actions.optJSONObject("editAll");
                    if (actionObj != null)
                        item.setEditAllUrl(actionObj.optString("url"));
                }
            }

            // Must run after _embedded and _actions, because buildTabs receives coachId,
            // coacheeId, progress, signOffRequirementType and formVisibleToCoachee, plus the
            // results of canBookSession, canDelete and canEdit, all filled by the steps above.
            if (json.has("_links")) {
                // When _links exists but is not an object, the tab list is reset to a new empty
                // list; when _links is absent, the constructor's empty list stays.
                JSONObject links = json.optJSONObject("_links");
                if (links != null) {
                    // Only link names are collected for the tabs, in the JSONObject's key
                    // iteration order; the hrefs are read separately for form, notes and
                    // lastSession.
                    Iterator keys = links.keys();
                    ArrayList linkNames = new ArrayList();
                    while (keys.hasNext()) {
                        linkNames.add(keys.next());
                    }
                    item.setAvailableLinks(SessionTab.buildTabs(linkNames, item.coachId, item.coacheeId, item.progress, item.signOffRequirementType, item.isFormVisibleToCoachee(), item.canBookSession(), item.canDelete(), item.canEdit()));
                    if (links.has("form")) {
                        JSONObject link = links.optJSONObject("form");
                        if (link != null) {
                            item.setFormHref(link.optString("href"));
                        }
                    }
                    if (links.has("notes")) {
                        JSONObject link = links.optJSONObject("notes");
                        if (link != null) {
                            item.setNotesHref(link.optString("href"));
                        }
                    }
                    if (links.has("lastSession")) {
                        JSONObject link = links.optJSONObject("lastSession");
                        if (link != null) {
                            item.setLastSessionHref(link.optString("href"));
                        }
                    }
                } else
                    item.setAvailableLinks(new ArrayList());
            }

        } catch (Exception e) {
            // Any failure, such as an empty coaches array or a rate entry that is not an object,
            // discards the partly built item.
            AppUtils.logException(e);
            return null;
        }

        return item;
    }

    /**
     * For the edit screen: the session is completed or in draft (state 3 or 2), so its time and
     * topic can no longer be changed.
     */
    public boolean isCompleted() {
        return state == 3 || state == 2;
    }

    /**
     * For the edit screen: the session has already started (its start, in milliseconds, is before
     * now).
     */
    public boolean isOngoing() {
        return startTime < DateTimeUtils.currentTimeSeconds() * 1000L;
    }

    public long getCoacheeId() {
        return coacheeId;
    }

    /**
     * Null when no rate in the JSON has the current user as actor.
     */
    public SessionFeedback getMyRate() {
        return myRate;
    }

    public void setOtherRate(SessionFeedback otherRate) {
        this.otherRate = otherRate;
    }

    public String getCoacheeLastName() {
        return coacheeLastName;
    }

    public boolean isAllowCompletedFormEditFromCoach() {
        return allowCompletedFormEditFromCoach;
    }

    public void setLastSessionHref(String lastSessionHref) {
        this.lastSessionHref = lastSessionHref;
    }

    public String getCoacheeMiddleName() {
        return coacheeMiddleName;
    }

    public boolean isFormVisibleToCoachee() {
        return formVisibleToCoachee;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getCoacheePhotoUrl() {
        return coacheePhotoUrl;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

    public String getCoacheeSignOffAt() {
        return coacheeSignOffAt;
    }

    /**
     * True only for a user who is a coach and not an admin in the selected academy, where
     * getIsCoachOrgSessionVisible is false, and who is neither this session's coach nor its
     * coachee. For example, with coach 3 and coachee 4, user 7 passes the id checks but user 3
     * does not.
     */
    public boolean canBookSession() {
        Application_Schoox app = Application_Schoox.getInstance();
        Academy selectedAcademy = app.getSelectedAcademy();
        return !selectedAcademy.getIsCoachOrgSessionVisible() && !selectedAcademy.getIsAdmin() && selectedAcademy.getIsCoach() && app.getUserId() != coachId && app.getUserId() != coacheeId;
    }

    public void setReattendUrl(String reattendUrl) {
        this.reattendUrl = reattendUrl;
    }

    public void setAddNoteUrl(String addNoteUrl) {
        this.addNoteUrl = addNoteUrl;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public String getCompleteUrl() {
        return completeUrl;
    }

    public void setUpsertRateUrl(String upsertRateUrl) {
        this.upsertRateUrl = upsertRateUrl;
    }

    public void setRateCategory(ReviewType rateCategory) {
        this.rateCategory = rateCategory;
    }

    public int getOutcomes() {
        return outcomes;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCountry() {
        return country;
    }

    public void setAllowCompletedFormEditFromCoach(boolean allowCompletedFormEditFromCoach) {
        this.allowCompletedFormEditFromCoach = allowCompletedFormEditFromCoach;
    }

    public void setSignOffRequirementType(SignOffRequirementType signOffRequirementType) {
        this.signOffRequirementType = signOffRequirementType;
    }

    public void setAvailableLinks(ArrayList availableLinks) {
        this.availableLinks = availableLinks;
    }

    public void setSignOffType(SignOffType signOffType) {
        this.signOffType = signOffType;
    }

    /**
     * Null when the JSON had no customFields array.
     */
    public ArrayList getCustomFields() {
        return customFields;
    }

    public void setStartText(String startText) {
        this.startText = startText;
    }

    /**
     * In milliseconds, or 0 if the JSON had no event.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setDownloadIcsUrl(String downloadIcsUrl) {
        this.downloadIcsUrl = downloadIcsUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDeleteUrl() {
        return deleteUrl;
    }

    public void setCancelAttendanceUrl(String cancelAttendanceUrl) {
        this.cancelAttendanceUrl = cancelAttendanceUrl;
    }

    public void setTopicTitle(String title) {
        this.topicTitle = title;
    }

    public String getDeleteAllUrl() {
        return deleteAllUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTopicId(long id) {
        this.topicId = id;
    }

    public String getDeleteSpecificUrl() {
        return deleteSpecificUrl;
    }

    public void setCoachFirstName(String firstName) {
        this.coachFirstName = firstName;
    }

    public void setItems(int items) {
        this.items = items;
    }

    public String getDeleteThisAndAllFutureUrl() {
        return deleteThisAndAllFutureUrl;
    }

    public void setCoachId(long coachId) {
        this.coachId = coachId;
    }

    public void setMyRate(SessionFeedback myRate) {
        this.myRate = myRate;
    }

    public String getDescription() {
        return description;
    }

    public void setCoachLastName(String coachLastName) {
        this.coachLastName = coachLastName;
    }

    public String getDownloadFormOutcomePdfUrl() {
        return downloadFormOutcomePdfUrl;
    }

    public void setCoachMiddleName(String coachMiddleName) {
        this.coachMiddleName = coachMiddleName;
    }

    public void setCoachPhotoUrl(String coachPhotoUrl) {
        this.coachPhotoUrl = coachPhotoUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getCoachFirstName() {
        return coachFirstName;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setCoachSignOffAt(String coachSignOffAt) {
        this.coachSignOffAt = coachSignOffAt;
    }

    public String getEditAllUrl() {
        return editAllUrl;
    }

    public void setCoacheeFirstName(String coacheeFirstName) {
        this.coacheeFirstName = coacheeFirstName;
    }

    public void setCoacheeId(long coacheeId) {
        this.coacheeId = coacheeId;
    }

    public String getEditSpecificUrl() {
        return editSpecificUrl;
    }

    public void setCoacheeLastName(String coacheeLastName) {
        this.coacheeLastName = coacheeLastName;
    }

    public String getEditThisAndAllFutureUrl() {
        return editThisAndAllFutureUrl;
    }

    public void setCoacheeMiddleName(String coacheeMiddleName) {
        this.coacheeMiddleName = coacheeMiddleName;
    }

    public String getEndText() {
        return endText;
    }

    public void setCoacheePhotoUrl(String coacheePhotoUrl) {
        this.coacheePhotoUrl = coacheePhotoUrl;
    }

    public int getEventType() {
        return eventType;
    }

    public void setCoacheeSignOffAt(String coacheeSignOffAt) {
        this.coacheeSignOffAt = coacheeSignOffAt;
    }

    public long getFormId() {
        return formId;
    }

    public void setCompleteUrl(String completeUrl) {
        this.completeUrl = completeUrl;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public void setOutcomes(int outcomes) {
        this.outcomes = outcomes;
    }

    public String getFormHref() {
        return formHref;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setCustomFields(ArrayList customFields) {
        this.customFields = customFields;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setDeleteUrl(String deleteUrl) {
        this.deleteUrl = deleteUrl;
    }

    public void setDeleteAllUrl(String deleteAllUrl) {
        this.deleteAllUrl = deleteAllUrl;
    }

    /**
     * True when at least one of the four delete URLs is non-empty by AppUtils.nullIfEmpty, so a
     * session that offers only deleteAll still counts as deletable.
     */
    public boolean canDelete() {
        return AppUtils.nullIfEmpty(getDeleteUrl()) != null || AppUtils.nullIfEmpty(getDeleteAllUrl()) != null || AppUtils.nullIfEmpty(getDeleteSpecificUrl()) != null || AppUtils.nullIfEmpty(getDeleteThisAndAllFutureUrl()) != null;
    }

    public String getNotesHref() {
        return notesHref;
    }

    public void setDeleteSpecificUrl(String deleteSpecificUrl) {
        this.deleteSpecificUrl = deleteSpecificUrl;
    }

    /**
     * Same test over the update URL and the three edit URLs.
     */
    public boolean canEdit() {
        return AppUtils.nullIfEmpty(getUpdateUrl()) != null || AppUtils.nullIfEmpty(getEditAllUrl()) != null || AppUtils.nullIfEmpty(getEditSpecificUrl()) != null || AppUtils.nullIfEmpty(getEditThisAndAllFutureUrl()) != null;
    }

    /**
     * Null unless the current user is the coach, rateCategory is not COACH_ONLY, and another
     * actor's rate was in the JSON.
     */
    public SessionFeedback getOtherRate() {
        return otherRate;
    }

    public void setDeleteThisAndAllFutureUrl(String deleteThisAndAllFutureUrl) {
        this.deleteThisAndAllFutureUrl = deleteThisAndAllFutureUrl;
    }

    public String getLastSessionHref() {
        return lastSessionHref;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddNoteUrl() {
        return addNoteUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setDownloadFormOutcomePdfUrl(String downloadFormOutcomePdfUrl) {
        this.downloadFormOutcomePdfUrl = downloadFormOutcomePdfUrl;
    }

    /**
     * Raw rateType code, 0 when absent; rateCategory holds the ReviewType looked up from it.
     */
    public int getRateType() {
        return rateType;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpsertRateUrl() {
        return upsertRateUrl;
    }

    public String getReattendUrl() {
        return reattendUrl;
    }

    public void setEditAllUrl(String editAllUrl) {
        this.editAllUrl = editAllUrl;
    }

    public String getAddress() {
        return address;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setEditSpecificUrl(String editSpecificUrl) {
        this.editSpecificUrl = editSpecificUrl;
    }

    /**
     * Tabs from SessionTab.buildTabs, or an empty list when _links was missing or not an object.
     */
    public ArrayList getAvailableLinks() {
        return availableLinks;
    }

    public String getDownloadIcsUrl() {
        return downloadIcsUrl;
    }

    public void setEditThisAndAllFutureUrl(String editThisAndAllFutureUrl) {
        this.editThisAndAllFutureUrl = editThisAndAllFutureUrl;
    }

    public String getCancelAttendanceUrl() {
        return cancelAttendanceUrl;
    }

    /**
     * Null when the session JSON had no rateType.
     */
    public ReviewType getRateCategory() {
        return rateCategory;
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public String getCity() {
        return city;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public long getCoachId() {
        return coachId;
    }

    /**
     * Null unless both signOffType and signOffRequirementType are nonzero in the form JSON.
     */
    public SignOffRequirementType getSignOffRequirementType() {
        return signOffRequirementType;
    }

    public void setFormTitle(String title) {
        this.formTitle = title;
    }

    public String getCoachLastName() {
        return coachLastName;
    }

    /**
     * Null unless the form has a nonzero signOffType.
     */
    public SignOffType getSignOffType() {
        return signOffType;
    }

    public void setFormHref(String formHref) {
        this.formHref = formHref;
    }

    public String getCoachMiddleName() {
        return coachMiddleName;
    }

    public String getStartText() {
        return startText;
    }

    public String getCoachPhotoUrl() {
        return coachPhotoUrl;
    }

    public int getState() {
        return state;
    }

    public void setFormVisibleToCoachee(boolean formVisibleToCoachee) {
        this.formVisibleToCoachee = formVisibleToCoachee;
    }

    public String getCoachSignOffAt() {
        return coachSignOffAt;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCoacheeFirstName() {
        return coacheeFirstName;
    }

    /**
     * -1 when there is no topic or the topic has no id.
     */
    public long getTopicId() {
        return topicId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getItems() {
        return items;
    }

    public void setNotesHref(String notesHref) {
        this.notesHref = notesHref;
    }
}
