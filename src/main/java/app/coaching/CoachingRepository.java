/*
 * Fetches and posts coaching data by pairing each static method with one ApiTask subclass and an
 * anonymous ApiService.ApiTaskListener that writes into a fresh MutableLiveData. Every listener
 * posts three kinds of value. From onStart it posts a ListItem-derived marker with selected true.
 * From onError it posts a marker with selected false, position -1000 and the label "Communication
 * with server failed". From onSuccess it posts the parsed page. Observers tell loading, failure
 * and data apart only from these values. Each call builds its own LiveData and starts a new
 * request, and setValue requires the callbacks to arrive on the main thread.
 */
package app.coaching;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import api.SessionPage;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoachingRepository {

    /**
     * Checks a proposed session for conflicts with ValidateConflictsTask; params must hold the
     * keys that task reads: coacheeId, startDay, endDay and a String sessionId.
     */
    public static LiveData loadConflicts(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new ValidateConflictsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                // Failure marker: selected false with the failure label; errorCode is not used.
                ConflictCheck errorItem = new ConflictCheck();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                // Loading marker: only selected is set, to true.
                ConflictCheck loadingItem = new ConflictCheck();
                loadingItem.setSelected(true);
                result.setValue(loadingItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // ConflictCheck.fromJson gives null when the reply has no conflicts object, and
                // that null is posted unchanged, so observers must allow for a null value.
                ConflictCheck response = ConflictCheck.fromJson(jsonObject);
                result.setValue(response);
            }

        }).execute();

        // Returned right after execute() is called; its value changes only through the listener
        // above.
        return result;
    }

    /**
     * Sends jsonObject as the POST body of a new session; the reply is read as a PagedResult, so
     * only more and nextHref come from it.
     */
    public static LiveData createSession(JSONObject jsonObject) {
        final MutableLiveData result = new MutableLiveData();

        new CreateSessionTask(jsonObject, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                PagedResult errorItem = new PagedResult();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                PagedResult filterListItem = new PagedResult();
                filterListItem.setSelected(true);
                result.setValue(filterListItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // PagedResult.fromJson yields null for a null reply or a parsing exception, and
                // that null is posted as it is.
                PagedResult response = PagedResult.fromJson(jsonObject);
                result.setValue(response);
            }

        }).execute();

        return result;
    }

    /**
     * Loads the custom fields of the coachingSession section for the current user's academy.
     */
    public static LiveData loadCustomFields(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new CustomFieldsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                // Failure and loading markers are CustomFieldsResult objects, so customFields
                // stays null in both.
                CustomFieldsResult errorItem = new CustomFieldsResult();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                CustomFieldsResult loadingItem = new CustomFieldsResult();
                loadingItem.setSelected(true);
                result.setValue(loadingItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Null when reading _embedded.customFields throws, and the null is posted as it
                // is.
                CustomFieldsResult response = CustomFieldsResult.fromJson(jsonObject);
                result.setValue(response);
            }

        }).execute();

        return result;
    }

    /**
     * Loads one page of forms; besides the parsed page fields, the page carries the offset taken
     * from params.
     */
    public static LiveData loadForms(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new FormsSearchTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                PagedResult errorItem = new PagedResult();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                PagedResult filterListItem = new PagedResult();
                filterListItem.setSelected(true);
                result.setValue(filterListItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Can be null when parsing fails; the error marker is posted instead.
                PagedResult response = PagedResult.fromJson(jsonObject);
                if (response == null) {
                    onError(null);
                    return;
                }
                // Items come from _embedded.forms, read as text and parsed by
                // TitledItem.fromJsonList. If _embedded is absent, items stays null. If the forms
                // key is missing, the JSONException is logged and items also stays null.
                JSONObject _embedded = jsonObject.optJSONObject("_embedded");
                if (_embedded != null) {

                    try {
                        String nation = _embedded.getString("forms");
                        ArrayList list = TitledItem.fromJsonList(nation);
                        response.setItems(list);
                    } catch (JSONException e) {
                        AppUtils.logException(e);
                    }
                }

                // When present, offset must be a String of digits: the cast fails for other types
                // and parseInt throws on text such as "abc". Example: offset "40" gives
                // getOffset() 40; with no offset key the page keeps 0.
                String offsetStr = (String) params.get("offset");
                if (offsetStr != null)
                    response.setOffset(Integer.parseInt(offsetStr));

                // Posted once items and offset are filled in, so observers receive a complete
                // page.
                result.setValue(response);
            }

        }).execute();

        return result;
    }

    /**
     * Loads coaching sessions through SessionsTask and posts them as a SessionPage.
     */
    public static LiveData loadSessions(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new SessionsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                SessionPage errorItem = new SessionPage();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                SessionPage filterListItem = new SessionPage();
                filterListItem.setSelected(true);
                result.setValue(filterListItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                SessionPage response = SessionPage.fromJson(jsonObject);

                String offsetStr = (String) params.get("offset");
                if (offsetStr != null)
                    response.setTotal(Integer.parseInt(offsetStr));

                result.setValue(response);
            }

        }).execute();

        return result;
    }

    /**
     * Loads one page of topics. It works like loadForms, but the items come from _embedded.topics
     * and the search text from params is copied onto the page as well.
     */
    public static LiveData loadTopics(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new TopicsSearchTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                PagedResult errorItem = new PagedResult();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                PagedResult filterListItem = new PagedResult();
                filterListItem.setSelected(true);
                result.setValue(filterListItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                PagedResult response = PagedResult.fromJson(jsonObject);
                // A null parse becomes the same failure marker by calling onError directly.
                if (response == null) {
                    onError(null);
                    return;
                }
                JSONObject _embedded = jsonObject.optJSONObject("_embedded");
                if (_embedded != null) {

                    try {
                        String nation = _embedded.getString("topics");
                        ArrayList list = TitledItem.fromJsonList(nation);
                        response.setItems(list);
                    } catch (JSONException e) {
                        AppUtils.logException(e);
                    }
                }

                String offsetStr = (String) params.get("offset");
                if (offsetStr != null)
                    response.setOffset(Integer.parseInt(offsetStr));

                // The search text is kept on the page only when params has it; otherwise
                // getSearch() stays null.
                String searchStr = (String) params.get("search");
                if (searchStr != null)
                    response.setSearch(searchStr);

                result.setValue(response);
            }

        }).execute();

        return result;
    }

    /**
     * Loads coaching users through UsersSearchTask and posts them as a UserPage.
     */
    public static LiveData loadUsers(HashMap params) {
        final MutableLiveData result = new MutableLiveData();

        new UsersSearchTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String errorCode) {
                UserPage errorItem = new UserPage();
                errorItem.setSelected(false);
                errorItem.setPosition(-1000);
                errorItem.setLabel("Communication with server failed");
                result.setValue(errorItem);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {
                UserPage filterListItem = new UserPage();
                filterListItem.setSelected(true);
                result.setValue(filterListItem);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                UserPage response = UserPage.fromJson(jsonObject);

                String offsetStr = (String) params.get("offset");
                if (offsetStr != null)
                    response.setCount(Integer.parseInt(offsetStr));

                result.setValue(response);
            }

        }).execute();

        return result;
    }
}
