package core.schoox.groups;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import app.groups.Recipient;
import app.resources2.LayoutIds2;
import app.resources2.ViewIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show all pending requests
 */
public class Activity_PendingRequests extends SchooxActivity implements GroupMembersAdapter.MemberActionListener {

    /**
     * Holds the raw list from the last load; answer tasks remove accepted or rejected entries from
     * it in place, and the adapter shows the same list.
     */
    private RecyclerView requestsList;
    private ProgressBar progressBar;
    private Button emptyButton;
    private ArrayList requests;
    private GroupMembersAdapter adapter;
    private int groupId;

    /**
     * Accepts the request of the given recipient by sending accept=1 for that user id.
     */
    @Override
    public void onFirstAction(Recipient r) {
        new AnswerRequestTask(r.getUserId(), true).execute();
    }

    /**
     * Rejects the request of the given recipient
     */
    @Override
    public void onSecondAction(Recipient r) {
        new AnswerRequestTask(r.getUserId(), false).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore group id from saved instance state (if it exists)
        if (savedInstanceState == null) {
            // A missing extra gives 0, which leaves the title unset and makes the load task
            // request an empty URL.
            groupId = getIntent().getIntExtra("groupId", 0);
        } else {
            // After recreation the id comes from onSaveInstanceState, so the intent is not read
            // again.
            groupId = savedInstanceState.getInt("groupId");
        }

        setContentView(LayoutIds2.pendingRequestsActivity);

        requestsList = findViewById(ViewIds.requestsList);
        requestsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));

        progressBar = findViewById(ViewIds.progressBar);

        emptyButton = findViewById(ViewIds.emptyButton);
        emptyButton.setText(AppUtils.localize("No requests to show"));
        // The screen title is set only for a positive group id, matching the checks in both tasks.
        if (groupId > 0) {
            super.setScreenTitle(AppUtils.localize("Pending Requests"));
        }
        // Load all pending requests
        new LoadPendingRequestsTask(groupId).execute();
    }

    /**
     * Saves the group id
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key the intent uses, so onCreate reads it back after recreation.
        savedInstanceState.putInt("groupId", groupId);
    }

    /**
     * Task that loads all pending requests from the server
     */
    private class LoadPendingRequestsTask extends AsyncTask<String, Void, String> {

        /**
         * Copied at construction, so a later change to the activity field does not affect a
         * running load.
         */
        private int groupId;

        LoadPendingRequestsTask(int groupId) {

            // Set global variables
            this.groupId = groupId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows only the spinner while loading; onPostExecute decides between the list and the
            // empty button.
            progressBar.setVisibility(View.VISIBLE);
            requestsList.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Build back-end URL
            String url = "";
            // With groupId 0 or less the URL stays empty and is still passed to doGetRequest.
            if (groupId > 0) {
                url = AppUtils.baseUrl + "mobile/groups.php?action=get_pending_requests&groupId=" + groupId;
            }

            // Load data from the server
            return ApiService.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Check if data loading succeeded
            if (s == null) {
                // A null response shows an error and leaves the spinner visible with the list and
                // button hidden.
                AppUtils.showError(Activity_PendingRequests.this);
                return;
            }

            try {

                // Get pending requests
                JSONObject jObject = new JSONObject(s);
                // Throws JSONException when the key is absent, which is handled by the catch
                // below.
                JSONArray requestsArray = jObject.getJSONArray("requests");

                // Get list of pending requests
                requests = Recipient.parseList(requestsArray);

                // Check if there is at least one pending request
                if (requests != null && requests.size() > 0) {

                    // Show list and hide progress bar / button
                    adapter = new GroupMembersAdapter(Activity_PendingRequests.this, requests, true, true);
                    // A new adapter is built on each load, and answer tasks notify this same
                    // instance.
                    requestsList.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    requestsList.setVisibility(View.VISIBLE);
                    emptyButton.setVisibility(View.GONE);

                } else {

                    // Hide progress bar and list and show button
                    progressBar.setVisibility(View.GONE);
                    // A null or empty parsed list shows the "No requests to show" button instead
                    // of the list.
                    requestsList.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                // Malformed JSON shows an error and, as on null, leaves the spinner showing.
                AppUtils.showError(Activity_PendingRequests.this);
            }
        }
    }

    /**
     * Task to answer request (accept / reject)
     */
    private class AnswerRequestTask extends AsyncTask<String, Void, String> {

        /**
         * Compared with Recipient.getUserId() to find the row to remove after the server replies.
         */
        private long userId;
        private boolean accept;

        AnswerRequestTask(long uid, boolean a) {

            // Set global variables
            userId = uid;
            accept = a;
        }

        @Override
        protected String doInBackground(String... params) {

            // Build back-end URL
            String url = AppUtils.baseUrl + "mobile/groups.php?action=answer_pending_requests&userId=" + userId;
            // For example, user 42 rejected in group 7 gives "...&userId=42&accept=0&groupId=7".
            if (accept) {
                url += "&accept=1";
            } else {
                url += "&accept=0";
            }
            // Reads the activity's groupId field, unlike the load task, which keeps its own copy.
            if (groupId > 0) {
                url += "&groupId=" + groupId;
            }

            // Make request to the server
            return ApiService.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Check if data loading succeeded
            if (s == null) {
                AppUtils.showError(Activity_PendingRequests.this);
                return;
            }

            try {

                // Get response from back-end
                JSONObject jObject = new JSONObject(s);
                // Any response with a "result" key counts as success, whatever its value, and with
                // no key nothing changes and no error is shown.
                if (!jObject.has("result")) {
                    return;
                }

                // Remove item from list
                for (int i = 0; i < requests.size(); i++) {
                    Recipient request = (Recipient) requests.get(i);

                    // Remove item
                    if (request.getUserId() == userId) {
                        requests.remove(i);
                        break;
                    }
                }
                // Runs even when no entry matched, and relies on adapter having been set by a
                // non-empty load.
                adapter.notifyDataSetChanged();

                // Check if there are no more request to display
                if (requests.size() == 0) {

                    // Hide progress bar and list and show button
                    progressBar.setVisibility(View.GONE);
                    requestsList.setVisibility(View.GONE);
                    emptyButton.setVisibility(View.VISIBLE);
                }

                // Notify listeners to update the group card
                LocalBroadcastManager.getInstance(Activity_PendingRequests.this).sendBroadcast(new Intent("updateGroupCard"));

            } catch (JSONException e) {
                AppUtils.showError(Activity_PendingRequests.this);
            }
        }
    }
}
