package core.schoox.profile;

import app.groups.Recipient;
import resources.LayoutIds;
import app.resources2.ViewIds;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import core.schoox.groups.GroupMembersAdapter;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows pending friend requests, switching between received and sent ones with a spinner, and lets
 * the user accept, decline or cancel them. Lists are changed locally first and rolled back if the
 * server reports an error.
 */
public class Activity_FriendRequests extends SchooxActivity implements GroupMembersAdapter.MemberActionListener {

    /**
     * The received and sent friend requests.
     */
    private MessageHistory requests;

    /**
     * The requests shown: "Incoming" or "Outcoming".
     */
    private String direction;

    /**
     * The adapter for the friend requests list.
     */
    private GroupMembersAdapter requestsAdapter;

    /**
     * The Spinner used to switch between incoming and outgoing requests.
     */
    private Spinner directionSpinner;

    /**
     * The RecyclerView that shows the requests.
     */
    private RecyclerView requestList;

    /**
     * The ProgressBar to show while loading the requests.
     */
    private ProgressBar progressBar;

    /**
     * A button to show if no requests exist.
     */
    private Button emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_friend_requests);
        directionSpinner = findViewById(ViewIds.direction_spinner);
        // This activity reuses that view id for its request list.
        requestList = findViewById(ViewIds.university_languages_list_rv);
        progressBar = findViewById(ViewIds.progress_bar);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            direction = "Incoming";
        }

        setActivityTitle(AppUtils.localize("Friend Requests"));

        setupDirectionSpinner();

        emptyView = findViewById(ViewIds.empty_button);
        emptyView.setTypeface(AppUtils.defaultTypeface);
        emptyView.setText(AppUtils.localize("No requests to show"));
        // Opening this screen clears the pending-requests flag on the session whether or not the
        // load succeeds.
        Application_Schoox.getInstance().getUserSession().setFriendRequestsPending(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Data restored from saved state is shown again without a new request; otherwise it is
        // fetched on every resume until loaded.
        if (requests != null) {
            showRequests(requests);
        } else {
            addTask(new LoadRequestsTask().execute());
        }
    }

    /**
     * Inserts the given request at the specified position in the current list.
     * @param index The index at which to insert the request.
     * @param request The request to insert into the current list.
     */
    private void insertRequestAt(int index, MessageHistory.Message2 request) {
        // The list depends on the current direction, so the direction must not change between
        // removing a request and putting it back.
        List<MessageHistory.Message2> list = "Incoming".equals(direction) ? requests.received : requests.sent;
        list.add(index, request);
        showRequests(requests);
    }

    /**
     * Returns the request with the given ID from the current list.
     * @param requestId The ID to look for.
     * @return The request that has the given ID, or null if the request was not found.
     */
    private MessageHistory.Message2 findRequestById(long requestId) {
        List<MessageHistory.Message2> list = "Incoming".equals(direction) ? requests.received : requests.sent;
        for (MessageHistory.Message2 request : list) {
            if (request.messageId == requestId) {
                return request;
            }
        }

        return null;
    }

    /**
     * Converts a list of requests to Recipient items for the adapter.
     * @param requests The requests to convert.
     * @return An ArrayList of Recipients that represent the given requests.
     */
    private ArrayList toListItems(List<MessageHistory.Message2> requests) {
        ArrayList list = new ArrayList();

        for (MessageHistory.Message2 request : requests) {
            Recipient item = new Recipient();
            item.setFirstName(request.sender.fullName);
            item.setLastName("");
            item.setImageUrl(request.sender.photoUrl);
            item.setUserId(request.sender.userId);
            item.setTimestamp(request.timestamp);
            // The request id is stored in the last-active field so the action callbacks can find
            // the request again; findRequestById depends on this.
            item.setLastActive(request.messageId);

            list.add(item);
        }

        return list;
    }

    /**
     * Configures the direction spinner and registers for any changes in it.
     */
    private void setupDirectionSpinner() {
        directionSpinner.setAdapter(new SpinnerItemAdapter(this, Arrays.asList(
                new Pair<String, String>("Incoming", "Incoming"),
                new Pair<String, String>("Outcoming", "Outcoming"))));

        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is "Incoming" and any other position is "Outcoming", matching the
                // order of the spinner entries.
                setDirection(position == 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Configures the view to either use the list of received requests, or the sent ones.
     * @param received true if received requests should be displayed, or false if sent requests
     *                 should be displayed.
     */
    private void setDirection(boolean received) {
        // Before the first load finishes, a spinner change is ignored, so the direction stays as
        // it was.
        if (requests == null) {
            return;
        }

        direction = received ? "Incoming" : "Outcoming";
        showRequests(requests);
    }

    /**
     * Extracts the current state from the given Bundle.
     * @param savedInstanceState The saved state to restore.
     */
    private void restoreState(Bundle savedInstanceState) {
        this.direction = savedInstanceState.getString("mode", "Incoming");

        if (savedInstanceState.containsKey("friendRequests")) {
            this.requests = (MessageHistory) savedInstanceState.getSerializable("friendRequests");
        }
    }

    /**
     * Shows the requests of the current direction, or the empty view if there are none.
     * @param requests The received and sent requests.
     */
    private void showRequests(MessageHistory requests) {
        // Starts an animation of the change to the list, which ends up either shown or replaced by
        // the empty view.
        TransitionManager.beginDelayedTransition(requestList);
        this.requests = requests;
        boolean received = "Incoming".equals(direction);

        if (requests == null || (received ? requests.received.size() == 0 : requests.sent.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
            requestList.setVisibility(View.GONE);
        } else {
            // A new adapter is built on each call instead of updating the existing one.
            requestsAdapter = new GroupMembersAdapter(this, toListItems(received ? requests.received : requests.sent), received, true);
            requestList.setAdapter(requestsAdapter);
            requestList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            emptyView.setVisibility(View.GONE);
            requestList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the given request from the current list.
     * @param request The request to remove.
     * @return The index of the removed request in the current list.
     */
    private int removeRequest(MessageHistory.Message2 request) {
        List<MessageHistory.Message2> list = "Incoming".equals(direction) ? requests.received : requests.sent;
        // Gets the index before removing; for a request that is not in the list it returns -1.
        int index = list.indexOf(request);
        list.remove(request);
        showRequests(requests);
        return index;
    }

    /**
     * Shows the list, hides the empty view and shows or hides the progress bar.
     * @param loading true to show the progress bar, or false to hide it.
     */
    private void showLoading(boolean loading) {
        emptyView.setVisibility(View.GONE);
        requestList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFirstAction(Recipient recipient) {
        // Only received requests have a first action (accept); sent requests can only be cancelled
        // through the second action.
        if ("Incoming".equals(direction)) {
            addTask(new RequestActionTask(findRequestById(recipient.getLastActive()), true).execute());
        }
    }

    @Override
    public void onSecondAction(Recipient recipient) {
        addTask(new RequestActionTask(findRequestById(recipient.getLastActive()), false).execute());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Written before calling the superclass so both keys are part of the state that gets
        // saved.
        savedInstanceState.putString("mode", direction);
        savedInstanceState.putSerializable("friendRequests", this.requests);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * AsyncTask to load the list of requests and display it to the user.
     */
    private class LoadRequestsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading(true);
        }

        @Override
        protected String doInBackground(String... urls) {
            String urlString = AppUtils.baseUrl + "/mobile/friendships.php?action=get_requests";
            String result = ApiService.INSTANCE.doGetRequest(urlString, true);

            AppUtils.logResponse(result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            showLoading(false);

            // A null or non-JSON response fails here and shows the generic error; the list is left
            // as before.
            try {
                showRequests(MessageHistory.fromJson(new JSONObject(result)));
            } catch (JSONException e) {
                AppUtils.showGenericError(Activity_FriendRequests.this);
            }
        }
    }

    /**
     * AsyncTask to accept or decline the given friendship request.
     */
    private class RequestActionTask extends AsyncTask<String, Void, String> {

        /**
         * The request to accept or decline.
         */
        final MessageHistory.Message2 request;

        /**
         * true to accept the request, or false to decline it.
         */
        final boolean accept;

        /**
         * The index the request had before it was removed.
         */
        int position;

        public RequestActionTask(MessageHistory.Message2 request, boolean accept) {
            this.request = request;
            this.accept = accept;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Optimistic removal on the UI thread; the index is kept so a failure can put the
            // request back in the same place.
            position = removeRequest(request);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Declining a received request and cancelling a sent one use the same server action.
            String url = AppUtils.baseUrl + "/mobile/friendships.php?requestId=" + request.messageId + "&action=" + (accept ? "accept_request" : "decline_cancel_request");
            String result = ApiService.INSTANCE.doGetRequest(url, true);

            AppUtils.logResponse(result);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);

                // A response with an "error" key puts the request back and shows the server's
                // message; any other JSON counts as success.
                if (json.has("error")) {
                    insertRequestAt(position, request);
                    AppUtils.showErrorMessage(Activity_FriendRequests.this, json.getString("error"));
                }
            } catch (JSONException e) {
                insertRequestAt(position, request);
                AppUtils.showGenericError(Activity_FriendRequests.this);
            }
        }
    }
}
