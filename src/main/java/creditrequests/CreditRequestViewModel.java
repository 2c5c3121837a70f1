/*
 * Loads a member's credit requests page by page and sends accept, decline and revoke actions,
 * reporting results through LiveData the screen observes. loadRequests sends a GET and posts a
 * RequestsUpdate holding the parsed list and the hasMore flag. accept, decline and revoke all go
 * through act, which form-POSTs the ids and comment; on status 0 it posts a Pair of request id and
 * comment to that action's own LiveData. A failure, including a response without data or with a
 * nonzero status, shows the generic error and posts nothing.
 */
package creditrequests;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A member's credit requests as a manager reviews them: pages of requests, and the accept,
 * decline and revoke actions. Each finished action is posted as a Pair of the request id and the
 * comment sent with it; a failed one shows the generic error.
 */
public class CreditRequestViewModel extends AndroidViewModel {
    /**
     * Updated with setValue, which LiveData allows only on the main thread, so the API callbacks
     * must run there.
     */
    private final MutableLiveData<RequestsUpdate> requestsState = new MutableLiveData<>();
    /**
     * Holds a raw Pair of the request id (a boxed long) and the comment; observers cast its
     * members themselves.
     */
    private final MutableLiveData<Pair> acceptEvents = new MutableLiveData<>();
    private final MutableLiveData<Pair> declineEvents = new MutableLiveData<>();
    private final MutableLiveData<Pair> revokeEvents = new MutableLiveData<>();

    public CreditRequestViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<RequestsUpdate> getRequestsState() {
        return requestsState;
    }

    public LiveData<Pair> getAcceptEvents() {
        return acceptEvents;
    }

    public LiveData<Pair> getDeclineEvents() {
        return declineEvents;
    }

    public LiveData<Pair> getRevokeEvents() {
        return revokeEvents;
    }

    /**
     * The ids and offset go into the query string as they are; for example, acadId 5, memberId 9
     * and offset 20 give "...&acadId=5&userId=9&offset=20".
     */
    public void loadRequests(long acadId, long memberId, long offset) {
        String url = AppUtils.baseUrl + "mobile/credits.php?action=get_member_requests"
                + "&acadId=" + acadId + "&userId=" + memberId + "&offset=" + offset;
        // Passing null params makes RequestTask send a GET rather than a POST.
        new RequestTask(url, null, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A response without a "data" object counts as a failure. The message is passed
                // on, but onError ignores it and shows the generic error.
                if (data == null) {
                    onError(response.optString("message", ""));
                    return;
                }
                // A missing "requests" array gives an empty list, and a missing "hasMore" gives
                // false.
                requestsState.setValue(new RequestsUpdate(CreditRequest.parseList(data.optJSONArray("requests")),
                        data.optBoolean("hasMore", false)));
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.showGenericError(getApplication());
            }
        }).execute();
    }

    public void accept(long acadId, long memberId, long requestId, String comment) {
        act("accept_request", acadId, memberId, requestId, comment, acceptEvents);
    }

    public void decline(long acadId, long memberId, long requestId, String comment) {
        act("decline_request", acadId, memberId, requestId, comment, declineEvents);
    }

    /**
     * Revoke always sends an empty comment, so its event carries "" as the comment.
     */
    public void revoke(long acadId, long memberId, long requestId) {
        act("revoke_request", acadId, memberId, requestId, "", revokeEvents);
    }

    /**
     * Shared by all three actions; only the action name and the LiveData that receives the success
     * event differ.
     */
    private void act(String action, long acadId, long memberId, final long requestId, final String comment,
                     final MutableLiveData<Pair> events) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("acadId", String.valueOf(acadId));
        params.put("userId", String.valueOf(memberId));
        params.put("requestId", String.valueOf(requestId));
        // A null comment is sent as "", but the event still carries the comment as given, possibly
        // null.
        params.put("comment", comment == null ? "" : comment);
        new RequestTask(AppUtils.baseUrl + "mobile/credits.php?action=" + action, params, new HttpClient.ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only status 0 is success; a missing status reads as -1 and goes to onError.
                if (response.optInt("status", -1) == 0) {
                    events.setValue(new Pair(requestId, comment));
                } else {
                    onError(response.optString("message", ""));
                }
            }

            @Override
            public void onError(String errorMessage) {
                AppUtils.showGenericError(getApplication());
            }
        }).execute();
    }

    /** A GET when there are no parameters, a form POST otherwise. */
    private static class RequestTask extends ApiService.ApiTask {
        private final String url;
        private final HashMap<String, Object> params;

        RequestTask(String url, HashMap<String, Object> params, ApiService.ApiTaskListener listener) {
            super(listener);
            this.url = url;
            this.params = params;
        }

        @Override
        public String doInBackground(Void... args) {
            super.doInBackground(args);
            if (params == null) {
                return ApiService.INSTANCE.doGetRequest(url, true);
            }
            // Any non-null params map, even an empty one, makes this a POST.
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
        }
    }
}
