/*
 * Holds the curriculum screen's request state and turns caller actions into observable results.
 * Public post and load methods build request keys or JSON bodies and push them into private
 * trigger LiveData. Each trigger is switch-mapped to a CurriculumRepository call, so a new trigger
 * value starts a fresh request and replaces the previous source, and the repository's ListItem
 * stream is cast back to its concrete type. Progress, polls and events are loaded together and
 * combined in mergedData, which rebuilds one sectioned response whenever any of the three emits.
 * The switch-mapped outputs observe their triggers only while they, or mergedData, have an active
 * observer, so requests start only then.
 */
package curriculum;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.dashboard3.StatusResponse;
import app.progress.ui.CurriculaAllSectionsResponse;
import app.progress.ui.CurriculumSectionsResponse;
import app.progress.ui.EventsResponse;
import app.progress.ui.PollsResponse;
import app.progress.ui.SectionItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.ListItem;
import response.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CurriculumViewModel extends AndroidViewModel {
    /**
     * Holds curriculumId and userId as strings and feeds fetchDetails through paramsData.
     */
    private final MutableLiveData<HashMap> paramsTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> dashboardTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> settingsTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> commentTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> unassignTrigger = new MutableLiveData<>();
    public final LiveData<CurriculumSummary> paramsData = Transformations.switchMap(paramsTrigger, CurriculumViewModel::paramsLiveData);
    /**
     * Bodies from postDashboardRequest reach UserTpSettingsTask through settingsLiveData and
     * fetchSettings.
     */
    public final LiveData<TrainingPlanStatus> dashboardData = Transformations.switchMap(dashboardTrigger, CurriculumViewModel::settingsLiveData);
    /**
     * Bodies from postSettingsAction reach SaveActionTask through actionLiveData and fetchAction.
     */
    public final LiveData<ListItem> settingsData = Transformations.switchMap(settingsTrigger, CurriculumViewModel::actionLiveData);
    /**
     * Bodies from postCommentUpdate reach CalculateCompletionDateTask through requestLiveData and
     * fetchResult.
     */
    public final LiveData<StatusResponse> commentData = Transformations.switchMap(commentTrigger, CurriculumViewModel::requestLiveData);
    /**
     * Bodies from postForceUnassign reach ForceUnassignTask through fetchUnassign.
     */
    public final LiveData<ApiResponse> unassignData = Transformations.switchMap(unassignTrigger, CurriculumViewModel::unassignLiveData);

    /**
     * These three keys are set together by loadCurriculumData; each one drives one of the sources
     * merged below.
     */
    private final MutableLiveData<CurriculumRequest> progressKeyTrigger = new MutableLiveData<>();
    private final MutableLiveData<EventsRequest> eventsKeyTrigger = new MutableLiveData<>();
    private final MutableLiveData<PollsRequest> pollsKeyTrigger = new MutableLiveData<>();

    private final MediatorLiveData<CurriculaAllSectionsResponse> mergedData = new MediatorLiveData<>();
    private final LiveData<CurriculumSectionsResponse> progressData;
    private final LiveData<EventsResponse> eventsData;
    private final LiveData<PollsResponse> pollsData;

    public CurriculumViewModel(Application application) {
        super(application);
        // Each key emission calls the repository again, so reloading with the same ids repeats all
        // three requests.
        progressData = Transformations.switchMap(progressKeyTrigger, CurriculumViewModel::progressLiveData);
        eventsData = Transformations.switchMap(eventsKeyTrigger, CurriculumViewModel::eventsLiveData);
        pollsData = Transformations.switchMap(pollsKeyTrigger, CurriculumViewModel::pollsLiveData);

        // All three sources share one callback that ignores which source changed and rebuilds from
        // all current values, so arrival order does not change the result.
        mergedData.addSource(progressData, this::rebuildMergedData);
        mergedData.addSource(pollsData, this::rebuildMergedData);
        mergedData.addSource(eventsData, this::rebuildMergedData);
    }

    /**
     * The as helpers return their argument; the narrowing is done by the cast in each map lambda,
     * which holds because each repository method emits only one subtype.
     */
    private static CurriculumSectionsResponse asProgress(CurriculumSectionsResponse result) {
        return result;
    }

    private static LiveData<CurriculumSectionsResponse> progressLiveData(CurriculumRequest key) {
        LiveData<ListItem> progressResult = CurriculumRepository.fetchProgress(CurriculumRequest.getCurriculumId(key), CurriculumRequest.getUserId(key));
        // Loading and error items from fetchProgress are also CurriculumSectionsResponse, so they
        // pass through the cast too.
        return Transformations.map(progressResult, result -> asProgress((CurriculumSectionsResponse) result));
    }

    private static CurriculumSummary asDetails(CurriculumSummary result) {
        return result;
    }

    private static LiveData<CurriculumSummary> paramsLiveData(HashMap params) {
        LiveData<ListItem> paramsResult = CurriculumRepository.fetchDetails(params);
        // Every value from fetchDetails, including placeholders, is a CurriculumSummary.
        return Transformations.map(paramsResult, result -> asDetails((CurriculumSummary) result));
    }

    private static TrainingPlanStatus asSettings(TrainingPlanStatus result) {
        return result;
    }

    private static LiveData<TrainingPlanStatus> settingsLiveData(JSONObject params) {
        LiveData<ListItem> settingsResult = CurriculumRepository.fetchSettings(params);
        return Transformations.map(settingsResult, result -> asSettings((TrainingPlanStatus) result));
    }

    private static ListItem asResponse(ListItem result) {
        return result;
    }

    private static LiveData<ListItem> actionLiveData(JSONObject params) {
        LiveData<ListItem> source = CurriculumRepository.fetchAction(params);
        // No cast is needed, since fetchAction emits plain ListItem values only.
        return Transformations.map(source, CurriculumViewModel::asResponse);
    }

    private static StatusResponse asApiResponse(StatusResponse response) {
        return response;
    }

    private static LiveData<StatusResponse> requestLiveData(JSONObject params) {
        LiveData<ListItem> source = CurriculumRepository.fetchResult(params);
        // fetchResult creates its loading item as a StatusResponse, so the cast also holds before
        // the response arrives.
        return Transformations.map(source, response -> asApiResponse((StatusResponse) response));
    }

    private static ApiResponse asUnassignResult(ApiResponse response) {
        return response;
    }

    private static LiveData<ApiResponse> unassignLiveData(JSONObject params) {
        LiveData<ListItem> unassign = CurriculumRepository.fetchUnassign(params);
        // Every value from fetchUnassign is an ApiResponse.
        return Transformations.map(unassign, response -> asUnassignResult((ApiResponse) response));
    }

    private static EventsResponse asEvents(EventsResponse result) {
        return result;
    }

    private static LiveData<EventsResponse> eventsLiveData(EventsRequest key) {
        LiveData<ListItem> eventsResult = CurriculumRepository.fetchEvents(EventsRequest.getCurriculumId(key), EventsRequest.getUserId(key));
        // Loading and error items from fetchEvents are also EventsResponse instances.
        return Transformations.map(eventsResult, result -> asEvents((EventsResponse) result));
    }

    private static PollsResponse asPolls(PollsResponse result) {
        return result;
    }

    private static LiveData<PollsResponse> pollsLiveData(PollsRequest key) {
        LiveData<ListItem> pollsResult = CurriculumRepository.fetchPolls(PollsRequest.getCurriculumId(key), PollsRequest.getUserId(key));
        // Loading and error items from fetchPolls are also PollsResponse instances.
        return Transformations.map(pollsResult, result -> asPolls((PollsResponse) result));
    }

    /**
     * Called on an emission of progressData, pollsData or eventsData. The callback argument is not
     * used. The summary is rebuilt from progressData's current value, with the current polls and
     * events sections.
     */
    private void rebuildMergedData(Object changedSourceValue) {
        CurriculaAllSectionsResponse merged = buildSummary(progressData, pollsData, eventsData);
        // postValue delivers later on the main thread; if several sources emit before that
        // happens, only the last summary posted is delivered.
        mergedData.postValue(merged);
    }

    // Combines the progress sections with optional extra sections for events and polls.
    private CurriculaAllSectionsResponse buildSummary(LiveData<CurriculumSectionsResponse> progress, LiveData<PollsResponse> polls, LiveData<EventsResponse> events) {
        // Returns null only before progressData has emitted; its loading and error items count as
        // values and are built into a summary too.
        if (progress.getValue() == null) return null;

        // The progress sections form the base list. Events, then polls, are appended after them in
        // that order, on a copy, so a rebuild does not add them twice.
        CurriculaAllSectionsResponse summary = new CurriculaAllSectionsResponse(new ArrayList<>(progress.getValue().getSections()), progress.getValue().isMultiLanguage(), progress.getValue().isLanguage(), progress.getValue().getGroupProgress());

        // The events section is added only when an events response exists and holds at least one
        // event; it is not a course section and takes the fixed id SectionItem.maxSentinel.
        if (events != null && events.getValue() != null && !events.getValue().getEvents().isEmpty()) {
            final SectionItem eventsSection = new SectionItem();
            eventsSection.setCourseSection(false);
            eventsSection.setId(SectionItem.maxSentinel);
            eventsSection.setName(AppUtils.translate("Events"));
            eventsSection.setEvents(events.getValue().getEvents());
            summary.addSection(eventsSection);
        }

        // The polls section follows the same rule but is marked restricted, has the id
        // SectionItem.maxSafeValue and keeps polls as extra items; for example, 3 progress
        // sections, 2 events and no polls give 4 sections.
        if (polls != null && polls.getValue() != null && !polls.getValue().getPolls().isEmpty()) {
            final SectionItem pollsSection = new SectionItem();
            pollsSection.setCourseSection(false);
            pollsSection.setRestricted(true);
            pollsSection.setId(SectionItem.maxSafeValue);
            pollsSection.setName(AppUtils.translate("Polls"));
            pollsSection.setExtraItems(polls.getValue().getPolls());
            summary.addSection(pollsSection);
        }
        return summary;
    }

    /**
     * Builds the body for SaveActionTask from common fields, a settings object filled per action
     * code, and type equal to action, which SaveActionTask uses to pick the endpoint.
     */
    public void postSettingsAction(TrainingPlanStatus item, long tpId, long userId, int action) {
        JSONObject requestJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject settingsJson = new JSONObject();
        try {
            jsonObject.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            jsonObject.put("membersType", 3);
            jsonObject.put("userId", userId);
            jsonObject.put("curriculumId", tpId);
            jsonObject.put("myDashboard", false);
            jsonObject.put("holisticDashboard", false);
            // Codes 1 and 2 both mark completion by admin with progress 0; completeCourses is true
            // only for 2.
            if (action == 1 || action == 2) {
                settingsJson.put("complete_by_admin", true);
                settingsJson.put("progress", 0);
                settingsJson.put("tpId", item.getTpId());
                jsonObject.put("completeCourses", action == 2);
            }
            if (action == 3 || action == 8) {
                // The due date is sent as an empty string when nullIfEmpty yields null;
                // force_retake is true only for 3, so action 8 sends false and still goes to the
                // retake endpoint.
                settingsJson.put("oblige_to_retake_dueDate", AppUtils.nullIfEmpty(item.getObligeToRetakeDueDate()) == null ? "" : item.getObligeToRetakeDueDate());
                settingsJson.put("force_retake", action == 3);
            }

            if (action == 5) {
                // Code 5 sends the completion timestamp formatted as yyyy-MM-dd plus the comment,
                // and SaveActionTask posts it to the completion data endpoint.
                settingsJson.put("completed_date", DateTimeUtils.formatMillisWithPattern(item.getCompletedDateTimestamp(), "yyyy-MM-dd"));
                settingsJson.put("comment", item.getComment());
            }

            // Any other code, such as 9, still sends type and an empty settings object.
            jsonObject.put("settings", settingsJson);
            jsonObject.put("type", action);
            requestJson.put("param", jsonObject);
        } catch (JSONException e) {
            // The body is posted even after a JSONException; if param was never added,
            // SaveActionTask cannot read it, logs, and returns an empty string.
            AppUtils.logException(e);
        }
        settingsTrigger.postValue(requestJson);
    }

    /**
     * Only action 7 adds force_unassign_exclude; any other value sends the same body without that
     * key.
     */
    public void postForceUnassign(long curriculumId, long userId, int action) {
        JSONObject requestJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            if (action == 7) {
                jsonObject.put("force_unassign_exclude", true);
            }
            jsonObject.put("holisticDashboard", false);
            jsonObject.put("myDashboard", false);
            jsonObject.put("sourceId", curriculumId);
            // Here type is the string curriculum, not a numeric action code as in the settings
            // body.
            jsonObject.put("type", "curriculum");
            jsonObject.put("userId", userId);
            requestJson.put("param", jsonObject);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        unassignTrigger.postValue(requestJson);
    }

    public void postCommentUpdate(TrainingPlanStatus item, long tpId, long userId) {
        JSONObject requestJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject settingsJson = new JSONObject();
        JSONObject commentJson = new JSONObject();

        try {
            jsonObject.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            jsonObject.put("tpId", tpId);
            // settingsJson is attached before it is filled; org.json keeps the object itself, so
            // keys put into it afterwards still appear in the body.
            jsonObject.put("settings", settingsJson);
            settingsJson.put("comment", commentJson);
            commentJson.put("canEdit", item.getCanEdit());
            // An empty comment puts null, which org.json treats as removing the key, so no text
            // field is sent.
            commentJson.put("text", item.getComment().isEmpty() ? null : item.getComment());
            settingsJson.put("complete_by_admin", item.getCompleteByAdmin());
            settingsJson.put("completed_date", DateTimeUtils.formatMillisWithPattern(item.getCompletedDateTimestamp(), "yyyy-MM-dd"));
            settingsJson.put("isArchived", item.getArchived());
            settingsJson.put("isCompleted", item.getCompleted());
            settingsJson.put("isSelf", item.getSelf());
            settingsJson.put("progress", item.getProgress());
            settingsJson.put("saving", true);
            settingsJson.put("tpId", item.getTpId());
            settingsJson.put("tpStatus", item.getTpStatus());
            jsonObject.put("userId", userId);
            requestJson.put("param", jsonObject);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        commentTrigger.postValue(requestJson);
    }

    /**
     * The three loads start only while this mediator is observed, because it observes its sources
     * only when it is active.
     */
    public MediatorLiveData<CurriculaAllSectionsResponse> getMerged() {
        return mergedData;
    }

    /**
     * Key for a progress load; its static getters read the fields of the key passed to them.
     */
    private static class CurriculumRequest {
        private final long curriculumId, userId;

        public CurriculumRequest(long tpId, long userId) {
            this.curriculumId = tpId;
            this.userId = userId;
        }

        static long getUserId(CurriculumRequest key) {
            return key.userId;
        }

        static long getCurriculumId(CurriculumRequest key) {
            return key.curriculumId;
        }
    }

    /**
     * Key for an events load, built with the same ids as the progress key.
     */
    private static class EventsRequest {
        private final long curriculumId, userId;

        public EventsRequest(long tpId, long userId) {
            this.curriculumId = tpId;
            this.userId = userId;
        }

        static long getUserId(EventsRequest key) {
            return key.userId;
        }

        static long getCurriculumId(EventsRequest key) {
            return key.curriculumId;
        }
    }

    /**
     * Key for a polls load, built with the same ids as the progress key.
     */
    private static class PollsRequest {
        private final long curriculumId, userId;

        public PollsRequest(long tpId, long userId) {
            this.curriculumId = tpId;
            this.userId = userId;
        }

        static long getUserId(PollsRequest key) {
            return key.userId;
        }

        static long getCurriculumId(PollsRequest key) {
            return key.curriculumId;
        }
    }

    /**
     * Body for fetchSettings: the same common fields as postSettingsAction, without settings or
     * type.
     */
    public void postDashboardRequest(long curriculumId, long userId) {
        JSONObject requestJson = new JSONObject();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", userId);
            jsonObject.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            jsonObject.put("membersType", 3);
            jsonObject.put("curriculumId", curriculumId);
            jsonObject.put("myDashboard", false);
            jsonObject.put("holisticDashboard", false);
            requestJson.put("param", jsonObject);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        dashboardTrigger.postValue(requestJson);
    }

    public void loadCurriculumData(long tpId, long userId) {
        // setValue requires the main thread; each call creates new keys, so all three requests run
        // again even with unchanged ids.
        progressKeyTrigger.setValue(new CurriculumRequest(tpId, userId));
        pollsKeyTrigger.setValue(new PollsRequest(tpId, userId));
        eventsKeyTrigger.setValue(new EventsRequest(tpId, userId));
    }

    public void loadCurriculumParams(long curriculumId, long userId) {
        final HashMap<String, String> result = new HashMap<>();
        result.put("curriculumId", String.valueOf(curriculumId));
        result.put("userId", String.valueOf(userId));
        // postValue works from any thread, but if several calls run before the main thread handles
        // them, only the last map is delivered.
        paramsTrigger.postValue(result);
    }
}
