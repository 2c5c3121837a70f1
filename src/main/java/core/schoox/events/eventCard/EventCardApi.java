/*
 * Loads the data for one event card from the server and publishes each result through LiveData.
 * Each fetch method creates a fresh MutableLiveData, starts one task with the given parameters,
 * and returns that LiveData. The task's listener then writes into it. Most fetch methods report
 * request state with an item of the same type as the result: a selected placeholder on start, a
 * failure item on error, and the parsed item on success. fetchOptions behaves differently: it
 * publishes nothing on start, null on error, and on success builds a FilterState holding sorting
 * groups, language groups and a default selection.
 */
package core.schoox.events.eventCard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import events2.EventActionTask;
import events2.EventAgendaTask;
import events2.EventBasicInfoTask;
import events2.EventDetails;
import events2.EventDetails2;
import events2.EventDetailsTask;
import events2.EventEquivalentsTask;
import events2.EventMaterialsTask;
import events2.EventMemberList;
import events2.EventPage;
import events2.EventSchedule;
import events2.MaterialFiltersTask;

import app.events.EventsResponse;

import app.filter.FilterGroup;
import app.filter.FilterOption;
import app.filter.FilterSelection;
import app.filter.FilterState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract and made up only of static methods, so it is used as a holder of fetch functions and
 * never instantiated.
 */
public abstract class EventCardApi {

    /**
     * Calls EventAgendaTask and publishes an EventSchedule. The returned LiveData is new for every
     * call, so each request has its own stream, and nothing else keeps a reference to it.
     * LiveData.setValue must run on the main thread, so the listener callbacks must be delivered
     * there.
     */
    protected static LiveData fetchSummary(HashMap params){
        MutableLiveData result = new MutableLiveData();
        new EventAgendaTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                // On start, a blank item with selected set to true is published before any server
                // data exists.
                ListItem item = new EventSchedule();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                // On error, a blank item carries the failure: selected false, position -1000 and a
                // fixed label. The error string passed in is not used.
                ListItem item = new EventSchedule();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {
                // On success, the parsed schedule replaces the placeholder as the LiveData's
                // value. onFinish adds nothing after this.
                EventSchedule item = EventSchedule.parse(jObj);
                result.setValue(item);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }

    /**
     * Calls EventDetailsTask and publishes an EventDetails. It uses the same start, error and
     * success sequence as fetchSummary.
     */
    protected static LiveData fetchSessions(HashMap params){
        MutableLiveData result = new MutableLiveData();
        new EventDetailsTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                ListItem item = new EventDetails();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                ListItem item = new EventDetails();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {

                EventDetails item = EventDetails.parse(jObj);
                result.setValue(item);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }

    /**
     * Calls EventEquivalentsTask and publishes an EventsResponse. It uses the same placeholder and
     * failure-item pattern as the other fetch methods.
     */
    protected static LiveData fetchEvent(HashMap params){

        MutableLiveData result = new MutableLiveData();
        new EventEquivalentsTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                ListItem item = new EventsResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                ListItem item = new EventsResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {

                EventsResponse item = EventsResponse.parse(jObj);
                result.setValue(item);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }

    /**
     * Calls EventMaterialsTask and publishes an EventPage, with the same start and error items as
     * the other fetch methods.
     */
    protected static LiveData fetchEventList(HashMap params){

        MutableLiveData result = new MutableLiveData();
        new EventMaterialsTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                ListItem item = new EventPage();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                ListItem item = new EventPage();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {

                EventPage item = EventPage.parse(jObj);
                result.setValue(item);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }

    /**
     * Calls EventActionTask and publishes the wait list. Success uses EventMemberList.parseMembers
     * rather than a parse method.
     */
    protected static LiveData fetchWaitList(HashMap params){
        MutableLiveData result = new MutableLiveData();
        new EventActionTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                ListItem item = new EventMemberList();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                ListItem item = new EventMemberList();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {

                EventMemberList item = EventMemberList.parseMembers(jObj);
                result.setValue(item);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }

    /**
     * Builds the filter screen state. Unlike the other fetch methods, it emits no placeholder,
     * emits null on error, and emits a FilterState on success.
     */
    protected static LiveData fetchOptions(HashMap params){

        MutableLiveData result = new MutableLiveData();
        new MaterialFiltersTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error) {
                // Null is the only failure signal here, so consumers of options must handle a null
                // value.
                result.setValue(null);
            }

            @Override
            public void onSuccess(JSONObject jObj) {

                // The state is created before the null check, so a null response still publishes
                // an empty FilterState with no items or values.
                FilterState state = new FilterState();
                if (jObj!=null){
                    // The variable is overwritten for each sorting option, so after the loop it
                    // holds the id of the last valid option, or "" if there were none.
                    String sort = "";
                    ArrayList<FilterOption> sortingOptions = new ArrayList<>();
                    ArrayList<FilterGroup> groups = new ArrayList<>();
                    FilterGroup group = new FilterGroup();
                    FilterSelection selection = new FilterSelection();

                    // The sorting group gets its name, id and type only when the key is present.
                    // It is still added at the end with an empty option list when the key is
                    // absent.
                    if (jObj.has("sortingOptions")) {
                        group.setName(AppUtils.localize("Sorting"));
                        group.setId("sort");
                        group.setType("sorting");
                        JSONArray options = jObj.optJSONArray("sortingOptions");
                        if (options != null) {
                            for (int i = 0; i < options.length(); i++) {
                                // Entries that are not JSON objects are skipped, so they add no
                                // options.
                                JSONObject o = options.optJSONObject(i);

                                if (o != null) {
                                    // each sorting option is offered in ascending and descending order
                                    FilterOption filterOption = new FilterOption();
                                    // Missing "id" or "name" fields fall back to the literal
                                    // strings "id" and "name".
                                    sort = o.optString("id", "id");
                                    filterOption.setId(sort);
                                    filterOption.setType("title");
                                    filterOption.setName(o.optString("name", "name"));
                                    filterOption.setOrder("ASC");
                                    sortingOptions.add(filterOption);

                                    filterOption = new FilterOption();
                                    filterOption.setId(sort);
                                    filterOption.setType("title");
                                    filterOption.setName(o.optString("name", "name"));
                                    filterOption.setOrder("DESC");
                                    sortingOptions.add(filterOption);
                                }
                            }
                        }
                    }
                    // Example: sortingOptions [{id:"a",name:"A"},{id:"b",name:"B"}] gives four
                    // options in the order a ASC, a DESC, b ASC, b DESC. sort ends as "b".
                    group.setOptions(sortingOptions);
                    groups.add(group);

                    if (jObj.has("filters")){
                        JSONObject filters = jObj.optJSONObject("filters");
                        if (filters != null){
                            if (filters.has("languages")){
                                JSONObject lang = filters.optJSONObject("languages");
                                if (lang != null) {
                                    // The language group is built only when "show" is true. A
                                    // missing "show" counts as false.
                                    if (lang.optBoolean("show", false)){
                                        FilterGroup languages = new FilterGroup();
                                        languages.setName("");
                                        languages.setId("langId");
                                        languages.setType("language");
                                        languages.setRefresh(false);
                                        ArrayList<FilterOption> options = new ArrayList<>();
                                        JSONArray values = lang.optJSONArray("options");
                                        if (values != null) {
                                            for (int i = 0; i < values.length(); i++) {
                                                JSONObject o = values.optJSONObject(i);
                                                // Each array entry is converted by
                                                // FilterOption.fromJson in array order, including
                                                // entries that optJSONObject returns as null.
                                                options.add(FilterOption.fromJson(o));
                                            }
                                        }
                                        languages.setOptions(options);
                                        // the language filter is shown before the sorting group
                                        groups.add(0, languages);
                                    }
                                }
                            }
                        }
                    }

                    // The groups list is now either [sorting] or [languages, sorting].
                    state.setItems(groups);

                    // The default selection uses "0" for cId and langId, and sorts DESC by the
                    // last sorting id. In the example above, that means sortBy "b" and sort
                    // "DESC".
                    HashMap<String, String> values = new HashMap<>();
                    values.put("cId", "0");
                    values.put("langId", "0");
                    values.put("sortBy", sort);
                    values.put("sort", "DESC");
                    selection.setSort("DESC");
                    selection.setSortBy(sort);
                    selection.setValues(values);
                    state.setValues(selection);
                }
                result.setValue(state);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;

    }

    /**
     * Calls EventBasicInfoTask and publishes an EventDetails2 built with fromJson. It follows the
     * same start and error pattern as the other fetch methods.
     */
    protected static LiveData fetchDetails(HashMap params){
        MutableLiveData result = new MutableLiveData();
        new EventBasicInfoTask(params, new ApiService.ApiTaskListener(){

            @Override
            public void onStart() {
                ListItem item = new EventDetails2();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onError(String error) {
                ListItem item = new EventDetails2();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject jObj) {
                EventDetails2 eventDetails2 = EventDetails2.fromJson(jObj);
                result.setValue(eventDetails2);

            }

            @Override
            public void onFinish() {

            }
        }).execute();

        return result;
    }
}
